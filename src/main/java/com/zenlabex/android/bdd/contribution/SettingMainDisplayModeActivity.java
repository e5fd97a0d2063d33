/*
 * Lets the user pick one main display mode from a list passed in by the caller and saves its id to
 * shared preferences under main_display_mode. The list arrives as a serializable extra, the saved
 * id is mapped to a row index, and that row is tracked as initialIndex and currentIndex, which
 * hasChanges compares. Listener objects created in onCreate receive this activity so they can
 * reach its package-visible fields and methods. The back key asks before an unsaved choice is
 * thrown away.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DisplayModeItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;

public class SettingMainDisplayModeActivity extends
		com.zenlabex.android.bdd.contribution.BaseActivity {
	/**
	 * Raw list of DisplayModeItem objects; it stays null when the intent carries no extras.
	 */
	ArrayList modes;
	/**
	 * Row of the chosen mode; it starts at initialIndex, which is -1 when the saved id matches no
	 * item.
	 */
	int currentIndex;
	private int initialIndex;
	private ListView listView;
	DisplayModeListAdapter adapter;
	String userId;
	ZonCommunicator apiClient;
	String currentGroupId;
	ProgressDialog progressDialog = null;
	MainDisplayModeCallback modeListener = new MainDisplayModeCallback(this);

	/**
	 * Stores the chosen item's id rather than its row, so the setting still points at the same
	 * mode if the list order changes; RESULT_OK tells the caller a new value was saved.
	 */
	final void saveAndFinish() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		DisplayModeItem item = (DisplayModeItem) modes.get(currentIndex);
		editor.putInt("main_display_mode", item.id);
		editor.commit();
		this.setResult(RESULT_OK);
		finish();
	}

	final void showError(int messageResId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_error);
		dialog.setMessage(messageResId);
		dialog.setPositiveButton(android.R.string.ok, null);
		dialog.show();
	}

	/**
	 * Linear search by item id: with ids [3, 1, 2], mode 2 returns 2 and mode 5 returns -1.
	 */
	private int indexOfMode(int mode) {
		for (int i = 0; i < modes.size(); i += 1) {
			DisplayModeItem item = (DisplayModeItem) modes.get(i);
			if (item.id == mode) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * OK goes to DisplayModeDialogListener; Cancel only closes the dialog and keeps the unsaved
	 * selection on screen.
	 */
	final void confirmDiscard() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_confirm);
		dialog.setMessage(R.string.dialog_message_confirm_discard_changes);
		dialog.setPositiveButton(android.R.string.ok,
				new DisplayModeDialogListener(this));
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.show();
	}

	/**
	 * The restart listener is attached on dismiss, so it fires whether the user taps OK or closes
	 * the dialog another way.
	 */
	final void showLeaveGroupDialog(int resultCode) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_confirm);
		dialog.setMessage(R.string.dialog_message_leave_group);
		dialog.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialogWindow = dialog.show();
		dialogWindow
				.setOnDismissListener(new DisplayModeRestartListener(this));
	}

	/**
	 * Same flow as the leave dialog, but dismissal goes to DisplayModeRestartListener2.
	 */
	final void showDeleteGroupDialog(int resultCode) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_confirm);
		dialog.setMessage(R.string.dialog_message_delete_group);
		dialog.setPositiveButton(android.R.string.ok, null);
		AlertDialog dialogWindow = dialog.show();
		dialogWindow.setOnDismissListener(new DisplayModeRestartListener2(
				this));
	}

	/**
	 * True only when the selected row differs from the starting row, so choosing another mode and
	 * then returning to the original counts as no change.
	 */
	final boolean hasChanges() {
		if (initialIndex != currentIndex) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_setting_main_display_mode);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_setting_main_display_mode);
		TextView titleView = (TextView) this.findViewById(R.id.title_text);
		titleView.setText(this.getTitle());

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// Credentials come from shared preferences, and the stored password is decrypted before it
		// is handed to the API client.
		String apiKey = prefs.getString("api_key", "");
		userId = prefs.getString("user_id", "");
		String secret = prefs.getString("user_password", "");
		secret = ZonUtils.decryptSecondary(secret, this);
		String gcmRegId = GCMRegistrar.getRegistrationId(this);

		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		// 10 seconds to connect and 60 seconds to read.
		apiClient.setConnectTimeout(10000);
		apiClient.setReadTimeout(60000);
		apiClient.setMemberId(userId);
		apiClient.setPassword(secret);
		apiClient.setGcmRegId(gcmRegId);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		ArrayList modeList = new ArrayList();
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			ArrayList savedList = (ArrayList) extras
					.getSerializable("main_display_mode_list");
			// Two separate lists are kept: modeList feeds the adapter and modes is used for index
			// lookups, so adding or removing entries in one does not change the other.
			modeList.addAll(savedList);
			modes = new ArrayList();
			modes.addAll(savedList);
		}
		// With no saved setting the lookup searches for id 0.
		initialIndex = indexOfMode(prefs.getInt("main_display_mode", 0));
		currentIndex = initialIndex;
		currentGroupId = prefs.getString("current_group_id", null);

		adapter = new DisplayModeListAdapter(this, this, modeList);
		listView = (ListView) this.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks the row of the saved mode in single-choice mode.
		listView.setItemChecked(initialIndex, true);
		listView.setOnItemClickListener(new DisplayModeItemClickListener(this));

		View backButton = this.findViewById(R.id.icon_layout);
		backButton.setOnClickListener(new DisplayModeButtonListener(this));

		this.findViewById(R.id.change_button).setEnabled(false);
		this.findViewById(R.id.change_button).setOnClickListener(
				new DisplayModeApplyListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater()
				.inflate(R.menu.activity_setting_main_display_mode, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with an unsaved choice opens the discard dialog and consumes the key; back without
		// changes falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasChanges()) {
				confirmDiscard();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		// Every other key returns false without calling super, so it is reported as unhandled.
		return false;
	}
}
