/*
 * Input screen for joining a group by ID or, when the "edit" extra is true, changing the group's
 * status display setting. onCreate reads the mode, group ID and current setting from extras, hides
 * the controls of the other mode, and limits the ID field with an alphanumeric filter and a length
 * filter. It then configures the communicator and attaches listeners to the buttons and the icon.
 * submitJoin validates the typed ID before joinGroup sends it, and changeStatus sends the checkbox
 * value for groupId. Both requests report to a GroupJoinCallback.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * グループ参加用の入力画面Activity
 *
 */
public class GroupJoinActivity extends BaseActivity {

	private ZonCommunicator api;
	/**
	 * Read from resources in onCreate. It serves as both the field's length cap and the minimum
	 * accepted length.
	 */
	private int maxGroupIdLength;
	ProgressDialog progressDialog = null;
	private boolean editMode = false;
	/**
	 * In edit mode this is the group whose setting changeStatus updates. The join path uses the
	 * typed text instead.
	 */
	String groupId = null;
	private boolean displayOldStatus = false;

	/**
	 * submitボタン押下時の処理
	 */
	final void submitJoin() {

		EditText editText = (EditText) findViewById(R.id.group_id_edit_text);

		// グループID必須チェック
		if (editText.getText().length() == 0) {
			showErrorMessage(R.string.dialog_message_no_group_id, editText);
			return;
		} else if (editText.getText().length() < maxGroupIdLength) {
			showErrorMessage(R.string.dialog_message_short_group_id, editText);
			return;
		}

		joinGroup(editText.getText().toString());
	}

	/**
	 * エラーメッセージ表示
	 *
	 * @param message エラーメッセージ
	 * @param focusView フォーカスを当てたいEditText
	 */
	void showErrorMessage(int message, EditText focusView) {

		showErrorDialog(this.getString(message), focusView);
	}

	/**
	 * グループ参加処理
	 *
	 * @param id グループID
	 */
	private void joinGroup(String id) {

		// Sends the fixed arguments "1" and "" with the ID, as the automatic group check does.
		api.joinGroup(id, "1", "", new GroupJoinCallback(GroupJoinActivity.this));
	}

	/**
	 * エラーダイアログ表示
	 *
	 * @param message エラーメッセージ
	 * @param focusView フォーカスを当てたいEditText
	 */
	void showErrorDialog(String message, EditText focusView) {

		AlertDialog.Builder error = new AlertDialog.Builder(this);
		error.setTitle(R.string.dialog_title_error);
		error.setMessage(message);

		// OK hands focusView to the listener, so the user is returned to the ID field.
		error.setPositiveButton(android.R.string.ok, new GroupJoinEditFocusListener(this, focusView));
		error.show();
	}

	// ステータスの変更
	final void changeStatus() {

		CheckBox checkBox = (CheckBox) findViewById(R.id.status_check_box);
		// A checked box sends "1" and an unchecked one "0" for the group from the intent extras.
		api.postGroupInfo(groupId, checkBox.isChecked() ? "1" : "0", new GroupJoinCallback(
				GroupJoinActivity.this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_join);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getTitle());

		// Must be read before the length filter below is built, since it is captured in that
		// filter's limit.
		maxGroupIdLength = this.getResources().getInteger(R.integer.max_length_group_id);

		// パラメータを取得する
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getBoolean("edit")) {
				editMode = true;
			}
			groupId = extras.getString("group_id");
			displayOldStatus = extras.getBoolean("display_old_status");
		}

		// ステータス値を設定.
		CheckBox statusCheckBox = (CheckBox) findViewById(R.id.status_check_box);
		statusCheckBox.setChecked(displayOldStatus);

		// Edit mode hides the join controls, and join mode hides the status controls, so only one
		// action button is ever visible.
		if (editMode) {
			findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
			findViewById(R.id.joinTextView).setVisibility(View.GONE);
			findViewById(R.id.join_button).setVisibility(View.GONE);

		} else {
			findViewById(R.id.relativeLayout2).setVisibility(View.GONE);
			findViewById(R.id.statusTextView).setVisibility(View.GONE);
			findViewById(R.id.change_button).setVisibility(View.GONE);
		}

		// 入力拒否文字列を設定する
		InputFilter[] filters = new InputFilter[2];
		filters[0] = new GroupJoinAlnumFilter(this);
		filters[1] = new InputFilter.LengthFilter(maxGroupIdLength);
		EditText editText = (EditText) findViewById(R.id.group_id_edit_text);
		editText.setFilters(filters);

		// ZON通信の設定
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String API_URL = AppUtils.getApiUrl();
		String API_KEY = preferences.getString("api_key", "");
		String MEMBER_ID = preferences.getString("user_id", "");
		String PASSWORD = preferences.getString("user_password", "");
		PASSWORD = ZonUtils.decryptSecondary(PASSWORD, GroupJoinActivity.this);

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

		// ========== OnClickListener
		// Submitボタンが押された場合
		Button btn = (Button) findViewById(R.id.join_button);
		// The join button uses GroupJoinSubmitListener, and the change button uses
		// GroupJoinNextListener.
		btn.setOnClickListener(new GroupJoinSubmitListener(this));

		// 変更ボタンが押された場合
		btn = (Button) findViewById(R.id.change_button);
		btn.setOnClickListener(new GroupJoinNextListener(this));

		findViewById(R.id.icon_layout).setOnClickListener(new GroupJoinCloseListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_group_join, menu);
		return true;
	}

}
