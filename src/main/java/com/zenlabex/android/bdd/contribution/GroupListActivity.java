/*
 * Shows the user's groups in a list and lets them pick, open, leave or delete one. Server calls go
 * through a ZonCommunicator, and their replies go to GroupListResponseHandler. onCreate reads the
 * credentials and saved state from the default shared preferences, builds the client and two
 * pollers, and loads groups from DataManager into GroupListAdapter. It then takes one start path:
 * a join notice, an automatic join or switch request for a passed group id, a confirm dialog, or a
 * reload behind a spinner. selectedPosition and selectedGroupId record which row or group a
 * pending dialog or request refers to. Picking a group saves current_group_id and ends the
 * activity, either by returning a result or by starting MainActivity.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class GroupListActivity extends BaseActivity {

	private static final java.lang.String TAG = "GroupListActivity";

	private ZonCommunicator apiClient;
	String userId;

	Map groupMap;
	GroupListAdapter groupAdapter;
	ListView listView;

	/**
	 * Flipped by toggleEditMode, which also swaps the edit button text and the title and redraws
	 * the rows.
	 */
	boolean editMode = false;

	/**
	 * Row index of the group that the current dialog or request concerns. onCreate's id lookup,
	 * confirmDeleteGroup, showLeaveGroupDialog, handleItemClick and openGroup set it;
	 * selectGroupAndFinish reads it.
	 */
	private int selectedPosition;
	/**
	 * Read from the group_registered preference. When false, onCreate goes straight to
	 * reloadGroups and refreshGroupList dismisses dialog 0.
	 */
	private boolean groupRegistered = false;
	String currentGroupId = null;
	/**
	 * Set from the join_completed extra. When true, selectGroupAndFinish starts MainActivity
	 * instead of returning a result.
	 */
	private boolean joinCompleted = false;
	String selectedGroupId = null;

	ProgressDialog progressDialog = null;
	ProgressDialog connectDialog = null;

	private GroupListResponseHandler apiCallback = new GroupListResponseHandler(this);

	/**
	 * Paused in onPause and started again in onResume.
	 */
	ImageDownloader statusPoller = null;
	/**
	 * Paused in onPause, and resumed in onResume and in reloadGroups.
	 */
	GroupListLoader stampPoller = null;

	/**
	 * Reloaded from preferences before each check and sent to the server with it.
	 */
	String statusImageVersion = null;
	String stampImageVersion = null;

	String latestStatusVersion = null;
	String latestStampVersion = null;
	ArrayList statusImageList = new ArrayList();
	ArrayList stampImageList = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_group_list);

		// get preferences
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = prefs.getString("api_key", "");
		userId = prefs.getString("user_id", "");
		String passwd = prefs.getString("user_password", "");
		// The stored password is passed through ZonUtils.decryptSecondary before it is given to
		// the client.
		passwd = ZonUtils.decryptSecondary(passwd, this);
		// GCMRegistrar returns an empty string when the device has no registration yet.
		String regId = GCMRegistrar.getRegistrationId(this);

		// setup ZonCommunicator
		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		apiClient.setConnectTimeout(10000);
		apiClient.setReadTimeout(60000);
		apiClient.setMemberId(userId);
		apiClient.setPassword(passwd);
		apiClient.setGcmRegId(regId);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		statusPoller = new ImageDownloader(this, new GroupListImageCallback(
				this));

		stampPoller = new GroupListLoader(this, new GroupListCallback(this));

		// initialize data
		DataManager dataHolder = new DataManager(this);
		ArrayList accountList = dataHolder.getGroups();

		groupRegistered = prefs.getBoolean("group_registered", false);
		currentGroupId = prefs.getString("current_group_id", null);

		// A registered user gets one of three outcomes. With no extras, the confirm dialog is
		// shown. If join_completed is set, a join notice is shown. Otherwise, a passed
		// change_group_id triggers a server request for that group.
		if (groupRegistered) {

			Bundle extras = getIntent().getExtras();
			if (extras != null) {

				joinCompleted = extras.getBoolean("join_completed");
				String joinedGroupName = extras.getString("joined_group_name");
				String changeGroupId = extras.getString("change_group_id");

				if (joinCompleted) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("グループ参加");
					builder.setMessage(joinedGroupName + "に参加しました。");
					builder.setPositiveButton(android.R.string.ok,
							new GroupListNoOpClickListener(this));
					builder.show();

				} else if (changeGroupId != null) {

					int displayMode = prefs
							.getInt("main_display_mode", 0);

						// Looks up the passed id before the blank row is appended, so the found
						// index matches the adapter row. If no group matches, selectedPosition
						// keeps its prior value, which is 0 on a fresh instance.
						for (int i = 0; i < accountList.size(); i++) {
							UserAccount account = (UserAccount) accountList
									.get(i);
							if (changeGroupId.equals(account.getId())) {
								selectedPosition = i;
								break;
							}
						}
					// Display mode 0 fetches the group's member list; any other mode fetches its
					// member timeline.
					if (displayMode == 0) {

						requestGroupJoin(changeGroupId);

					} else {

						requestGroupSwitch(changeGroupId);
					}
				}

			} else {

				// The dialog returns at once if the group_list_no_confirm preference is set.
				showGroupListConfirm();
			}

		} else {

			// Not yet registered: show the connect spinner and resume stampPoller.
			reloadGroups();
		}

		// setup edit/done button
		Button editButton = (Button) findViewById(R.id.edit_button);
		editButton.setOnClickListener(new GroupListSyncClickListener(this));

		View triggerArea = findViewById(R.id.icon_layout);
		triggerArea.setOnClickListener(new GroupListFinishClickListener(this));

		// A blank UserAccount is appended as a trailing row whenever at least one group exists.
		// Three groups give four adapter rows; no groups gives zero rows and no blank row.
		if (accountList.size() > 0) {
			UserAccount account = new UserAccount();
			accountList.add(account);
		}

		groupAdapter = new GroupListAdapter(this, this, accountList);

		listView = (ListView) findViewById(R.id.group_list_view);
		listView.setAdapter(groupAdapter);
		listView.setScrollingCacheEnabled(false);

		groupMap = dataHolder.getMemberMap();

		listView.setOnItemClickListener(new GroupListItemClickListener(this));
	}

	final void toggleEditMode() {

		editMode = !editMode;

		Button editButton = (Button) findViewById(R.id.edit_button);
		TextView titleText = (TextView) findViewById(R.id.title_text);

		if (editMode) {
			editButton.setText(R.string.button_done);
			titleText.setText(R.string.title_activity_group_list_edit);
		} else {
			editButton.setText(R.string.button_edit);
			titleText.setText(this.getTitle());
		}
		// invalidateViews rebinds the visible rows so they pick up the new mode.
		listView.invalidateViews();
	}

	// onActivityResult

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ZonLogger.logDebug(TAG, "result:" + resultCode);

		// Request code 0 comes from GroupDetailActivity and 1 from GroupJoinActivity; both reload
		// the list on RESULT_OK. Cancelled results and other codes change nothing.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			refreshGroupList();

		} else if (requestCode == 1 && resultCode == RESULT_OK) {

			refreshGroupList();
		}
	}

	/**
	 * Rebuilds the adapter's contents in place from DataManager. It adds the same trailing blank
	 * row as onCreate, so the row-count checks in the delete and leave dialogs still hold.
	 */
	final void refreshGroupList() {

		DataManager dataHolder = new DataManager(this);
		ArrayList accountList = dataHolder.getGroups();

		if (accountList.size() > 0) {
			UserAccount account = new UserAccount();
			accountList.add(account);
		}

		groupAdapter.clear();

		for (Iterator it = accountList.iterator(); it.hasNext();) {
			UserAccount account = (UserAccount) it.next();
			groupAdapter.add(account);
		}

		groupAdapter.notifyDataSetChanged();

		listView.setAdapter(groupAdapter);
		listView.invalidateViews();

		if (!groupRegistered) {
			// Closes managed dialog 0, the first-group dialog built by onCreateDialog, when no
			// group was registered at start.
			dismissDialog(0);
		}
	}

	/**
	 * Empties statusImageList, then asks the server about status images using the stored version;
	 * the reply goes to apiCallback.
	 */
	final void fetchStatusImages() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		statusImageVersion = prefs.getString("status_image_version", null);

		statusImageList.clear();
		apiClient.checkImageStatus(statusImageVersion, null, apiCallback);
	}

	/**
	 * Same as fetchStatusImages, but for stamp images, using the stamp_image_version preference
	 * and stampImageList.
	 */
	final void fetchStampImages() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		stampImageVersion = prefs.getString("stamp_image_version", null);

		stampImageList.clear();
		apiClient.checkImageStamp(stampImageVersion, null, apiCallback);
	}

	/**
	 * Downloads into a fixed temp file name, so each stamp download writes to the same path.
	 */
	void downloadStampArchive(String url) {

		String tempPath = (new FileManager(this)).getTempPath("stamp.tar");
		apiClient.getImageTarStamp(url, tempPath, apiCallback);
	}

	void downloadStatusArchive(String url) {

		String tempPath = (new FileManager(this)).getTempPath("status.tar");
		apiClient.getTarStatus(url, tempPath, apiCallback);
	}

	/**
	 * Records the current date as formatted by ZonUtils; commit writes synchronously.
	 */
	final void saveStampCheckDate() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("stamp_check_date", ZonUtils.formatDate(new Date()));
		editor.commit();
	}

	final void saveStatusCheckDate() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("status_check_date", ZonUtils.formatDate(new Date()));
		editor.commit();
	}

	// alert dialogs

	final void showErrorDialog(int messageId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(messageId);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * The spinner is created once and reused on later calls. It cannot be dismissed by touching
	 * outside, and a cancel goes to GroupListDismissCancelListener.
	 */
	final void reloadGroups() {

		if (stampPoller != null) {
			stampPoller.resume();
		}

		if (connectDialog == null) {
			connectDialog = new ProgressDialog(this);
			connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			connectDialog.setMessage(getResources().getText(R.string.dialog_message_connect));
			connectDialog.setCanceledOnTouchOutside(false);
			connectDialog.show();
			connectDialog.setOnCancelListener(new GroupListDismissCancelListener(this));
		}

		if (connectDialog != null) {
			connectDialog.show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		// The id is ignored, so every id gets the same first-group dialog, with register and join
		// buttons.
		Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
		dialog.setContentView(R.layout.dialog_first_group);

		dialog.findViewById(R.id.register_button).setOnClickListener(
				new GroupListCreateClickListener(this));

		dialog.findViewById(R.id.join_button).setOnClickListener(
				new GroupListJoinClickListener(this));

		dialog.setOnCancelListener(new GroupListFinishCancelListener(this));

		return dialog;
	}

	// lifecycle

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_group_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Intent intent;

		// Detail and join screens are started for a result, with codes 0 and 1 that
		// onActivityResult checks. Other items do nothing, but the method still returns true.
		switch (item.getItemId()) {

		case R.id.menu_group_register:
			intent = new Intent(this, GroupDetailActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.menu_group_join:
			intent = new Intent(this, GroupJoinActivity.class);
			startActivityForResult(intent, 1);
			break;

		}
		return true;
	}

	@Override
	public void onPause() {

		// The pollers are paused before super.onPause.
		if (statusPoller != null) {
			statusPoller.pause();
		}
		if (stampPoller != null) {
			stampPoller.pause();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (statusPoller != null) {
			statusPoller.start();
		}
		if (stampPoller != null) {
			stampPoller.resume();
		}
	}

	private void showGroupListConfirm() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean notConfirm = prefs.getBoolean("group_list_no_confirm", false);
		if (notConfirm) {
			return;
		}

		// A custom layout holds the message and a checkbox. The OK listener receives the checkbox
		// and the preferences so it can store the no-confirm choice.
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_checkbox, null);

		TextView messageText = (TextView) layout.findViewById(R.id.textView1);
		CheckBox noConfirmCheckbox = (CheckBox) layout
				.findViewById(R.id.checkBox1);

		messageText.setText(R.string.dialog_message_group_list_confirm);
		noConfirmCheckbox.setText(R.string.dialog_message_checkbox_no_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_group_list_confirm);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setView(layout);
		builder.setPositiveButton(android.R.string.ok,
				new GroupListNoConfirmClickListener(this, noConfirmCheckbox,
						prefs));
		builder.show();
	}

	void confirmDeleteGroup(int position) {

		selectedPosition = position;

		// A count of 2 means one real group plus the trailing blank row, so deletion is refused
		// with a fixed message.
		if (groupAdapter.getCount() == 2) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_confirm);

			builder.setMessage("グループは最低１つ必要です。");
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();

		} else {

			// The row's UserAccount is passed to the OK listener, so the group being deleted is
			// fixed when the dialog opens.
			UserAccount account = (UserAccount) listView
					.getItemAtPosition(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_delete_group);

			String message = account.getName()
					+ getString(R.string.dialog_message_delete_group_confirm);
			builder.setMessage(message);

			builder.setPositiveButton(android.R.string.ok,
					new GroupListDeleteClickListener(this, account));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
	}

	void showLeaveGroupDialog(int position) {

		selectedPosition = position;

		// The same one-group-plus-blank-row rule as confirmDeleteGroup blocks leaving the last
		// group.
		if (groupAdapter.getCount() == 2) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_confirm);

			builder.setMessage("グループは最低１つ必要です。");
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();

		} else {

			UserAccount account = (UserAccount) listView
					.getItemAtPosition(position);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_leave_group);

			String message = account.getName()
					+ getString(R.string.dialog_message_leave_group_confirm);
			builder.setMessage(message);

			builder.setPositiveButton(android.R.string.ok,
					new GroupListEditClickListener(this, account));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
	}

	/**
	 * OK and cancel both lead to listeners that receive the row position.
	 */
	void showLeaveGroupNotice(int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_confirm);
		builder.setMessage(R.string.dialog_message_leave_group);
		builder.setPositiveButton(android.R.string.ok,
				new GroupListRefreshOnClick(this, position));
		builder.setOnCancelListener(new GroupListRefreshOnCancel(
				this, position));
		builder.show();
	}

	/**
	 * Works like showLeaveGroupNotice, but with the delete message and its own listener pair.
	 */
	void showDeleteGroupNotice(int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_confirm);
		builder.setMessage(R.string.dialog_message_delete_group);
		builder.setPositiveButton(android.R.string.ok,
				new GroupListRefreshOnClickAlt(this, position));
		builder.setOnCancelListener(new GroupListRefreshOnCancelAlt(
				this, position));
		builder.show();
	}

	/**
	 * Records the group id, then asks the server to delete that group; the reply goes to
	 * apiCallback.
	 */
	void requestGroupInfo(String groupId) {

		selectedGroupId = groupId;
		apiClient.deleteGroup(groupId, apiCallback);
	}

	/**
	 * selectedGroupId is saved first so the response handler can tell which group the reply
	 * concerns.
	 */
	private void requestGroupJoin(String groupId) {

		selectedGroupId = groupId;
		apiClient.getGroupMemberList(groupId, null, null, apiCallback);
	}

	void requestGroupUpdate(String groupId) {

		selectedGroupId = groupId;
		String nothing = "0";
		apiClient.joinGroup(groupId, nothing, null, apiCallback);
	}

	private void requestGroupSwitch(String groupId) {

		selectedGroupId = groupId;
		String nothing = "0";
		apiClient.getGroupMemberTimeline(selectedGroupId, nothing, null, null,
				apiCallback);
	}

	/**
	 * Chooses the request by the main_display_mode preference, the same way onCreate does for a
	 * passed group id.
	 */
	void handleItemClick(int position) {

		selectedPosition = position;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		int displayMode = prefs.getInt("main_display_mode", 0);

		UserAccount account = (UserAccount) listView
				.getItemAtPosition(position);

		if (displayMode == 0) {

			requestGroupJoin(account.getId());

		} else {

			requestGroupSwitch(account.getId());
		}
	}

	void openGroup(int position) {

		selectedPosition = position;

		UserAccount account = (UserAccount) listView
				.getItemAtPosition(position);

		DataManager dataHolder = new DataManager(this);
		// When DataManager reports false for this group, a fixed message dialog is shown instead
		// of opening the group.
		boolean latestStatus = dataHolder
				.isGroupDisplayOldStatus(account.getId());

		if (!latestStatus) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_confirm);
			builder.setMessage("電波状態のよいところで操作してください。");
			builder.setPositiveButton(android.R.string.ok,
					new GroupListConfirmClickListener(this));
			builder.setOnCancelListener(new GroupListConfirmCancelListener(this));
			builder.show();

		} else {
			// If the signed-in user id equals the group's email, the editable detail screen opens
			// with request 0. Otherwise the join screen opens with request 1.
			if (userId.equals(account.getEmail())) {

				Intent intent = new Intent(this, GroupDetailActivity.class);
				intent.putExtra("edit", true);
				intent.putExtra("group_id", account.getId());
				intent.putExtra("group_name", account.getName());
				intent.putExtra("allow_join", account.isVerified());
				intent.putExtra("display_old_status", account.isActive());
				startActivityForResult(intent, 0);

			} else {

				Intent intent = new Intent(this, GroupJoinActivity.class);
				intent.putExtra("edit", true);
				intent.putExtra("group_id", account.getId());
				intent.putExtra("display_old_status", account.isActive());
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Uses the row in selectedPosition, so that field must already point at a real group row.
	 */
	final void selectGroupAndFinish() {

		UserAccount account = (UserAccount) listView
				.getItemAtPosition(selectedPosition);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// Opened with a current group and not just after a join: hand the choice back to the
		// caller as the result. Otherwise start MainActivity with the group.
		if (groupRegistered && currentGroupId != null && !joinCompleted) {

			Intent intent = getIntent();
			intent.putExtra("group_id", account.getId());
			intent.putExtra("group_name", account.getName());
			intent.putExtra("allow_join", account.isVerified());
			setResult(RESULT_OK, intent);

		} else {

			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("group_id", account.getId());
			intent.putExtra("group_name", account.getName());
			intent.putExtra("allow_join", account.isVerified());
			startActivity(intent);
		}

		// Saved in both cases before finish, so the next launch reads this group as current.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("current_group_id", account.getId());
		editor.commit();

		finish();
	}

	/**
	 * Adds a RelativeLayout rule to the view. The view's layout params must be
	 * RelativeLayout.LayoutParams, or the cast throws.
	 */
	final void alignBeside(View target, int verb, int subj) {

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target
				.getLayoutParams();
		params.addRule(verb, subj);
		target.setLayoutParams(params);
	}

	/**
	 * Looks under a group subdirectory managed by FileManager. An existing file is decoded and its
	 * corners rounded by 2dp converted to pixels; otherwise the default group icon is shown.
	 */
	final void loadGroupImage(ImageView target, String path) {

		FileManager fileHolder = new FileManager(this);
		String fullPath = fileHolder.ensureParentDir("group" + File.separator
				+ path);
		File targetFile = new File(fullPath);

		if (targetFile.exists()) {

			Bitmap originalBitmap = BitmapFactory.decodeFile(fullPath);
			Bitmap roundedBitmap = ZonUtils.roundCorners(originalBitmap,
					ZonUtils.dpToPx(this, 2));
			target.setImageBitmap(roundedBitmap);

		} else {

			target.setImageResource(R.drawable.ic_group);
		}
	}

}
