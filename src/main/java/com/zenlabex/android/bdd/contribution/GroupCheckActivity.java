/*
 * Opens with no title bar and, as soon as it is created, asks the server to add the current user
 * to a group. The group ID comes from the "group_id" intent extra. onCreate first configures the
 * communicator from saved preferences and device information, then calls checkGroup, which passes
 * the request to the API with a callback object. showErrorDialog builds a yes/no error dialog
 * whose buttons and cancel action are handled by separate listener objects bound to this activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

// グループのチェックに使用するActivity。
// 情報をZONへ送信してグループへの参加を行う
public class GroupCheckActivity extends BaseActivity {

	/**
	 * Configured once in onCreate; checkGroup relies on every setter having already run.
	 */
	private ZonCommunicator api;
	ProgressDialog progressDialog = null;
	/**
	 * Stays null when the launching intent carries no extras.
	 */
	String groupId = null;

	// エラーダイアログ表示
	void showErrorDialog(int message) {

		AlertDialog.Builder error = new AlertDialog.Builder(this);
		error.setTitle(R.string.dialog_title_error);
		error.setMessage(message);

		// Yes, no and cancel each get their own listener instance, so closing the dialog by any
		// route reaches this activity.
		error.setPositiveButton(android.R.string.yes, new GroupCheckClickListener(this));
		error.setNegativeButton(android.R.string.no, new GroupCheckOkListener(this));
		error.setOnCancelListener(new GroupCheckCancelListener(this));
		error.show();
	}

	/**
	 * グループ参加処理
	 * 
	 * @param id グループID
	 */
	void checkGroup(String id) {

		// Sends the fixed arguments "1" and "" with the ID; the outcome is handled by
		// GroupCheckRequestCallback, not here.
		this.api.joinGroup(id, "1", "", new GroupCheckRequestCallback(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_check);

		// パラメータを取得する
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			groupId = extras.getString("group_id");

		}

		// Missing preference keys fall back to "", so the communicator is still built when no
		// account is saved.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String API_URL = AppUtils.getApiUrl();
		String API_KEY = preferences.getString("api_key", "");
		String MEMBER_ID = preferences.getString("user_id", "");
		String PASSWORD = preferences.getString("user_password", "");
		// The stored password is decrypted before it is handed to the communicator.
		PASSWORD = ZonUtils.decryptSecondary(PASSWORD, GroupCheckActivity.this);
		String REGISTRATION_ID = GCMRegistrar.getRegistrationId(this);

		api = new ZonCommunicator(this);
		api.setServerUrl(API_URL);
		api.setConnectTimeout(10000);
		api.setReadTimeout(60000);
		api.setMemberId(MEMBER_ID);
		api.setPassword(PASSWORD);
		api.setGcmRegId(REGISTRATION_ID);
		api.setApVer(AppUtils.getAppVersion(this));
		api.setOsType(AppUtils.getPlatform());
		api.setOsVersion(AppUtils.getOsVersion());
		api.setDpiType(AppUtils.getDensityName(this));
		api.setApiKey(API_KEY);

		// Runs only after api is fully configured, and may pass a null ID when the extra was
		// absent.
		checkGroup(groupId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_group_check, menu);
		return true;
	}

}
