/*
 * Handles the network side of creating or editing a group. onRequest shows the activity's spinner
 * dialog and ties its cancel to the cancelled flag, onTransfer reports whether the transfer should
 * go on, and onResponse acts on the result. Codes 700 and 19 send the user to the update-required
 * or login screen. A completed register response stores the new group, and a completed change
 * response updates the stored group from the form; each may queue the group image for download and
 * then finishes with RESULT_OK. Failures on either endpoint show an error, and every failed
 * response in the last branch is logged by its state.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

class GroupDetailRequestCallback extends RequestInterceptor {
	final GroupDetailActivity activity;
	/**
	 * Written by GroupDetailProgressCancelListener and reset in onRequest, so a cancel affects
	 * only the request in progress.
	 */
	boolean cancelled;

	{
		cancelled = false;
	}

	GroupDetailRequestCallback(GroupDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		cancelled = false;

		// Created once and reused; each request sets its cancel listener, which sets the flag that
		// onTransfer reads.
		if (activity.progressDialog == null) {
			// プログレスダイアログを作成します。
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.progressDialog.setMessage(activity.getResources().getText(
					R.string.dialog_message_connect));
			activity.progressDialog.setCanceledOnTouchOutside(false);
			activity.progressDialog.show();
		}
		// This is always true after the block above; show is called again so that a reused,
		// dismissed dialog becomes visible.
		if (activity.progressDialog != null) {
			activity.progressDialog.setOnCancelListener(new GroupDetailProgressCancelListener(this));
			activity.progressDialog.show();
		}
	}

	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		// These codes are checked before the endpoint, so 700 and 19 take precedence over register
		// and change handling.
		if (response.getErrorCode() == 700) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			JSONObject json = response.getJson();
			String message = null;
			String updateUrl = null;
			try {
				// optString with a null fallback leaves message null when the key is absent, while
				// a missing update_url throws and leaves updateUrl null.
				message = json.optString("message", null);
				updateUrl = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			SplashActivity.launchUpdateRequired(activity, message, updateUrl);

			activity.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			SplashActivity.launchLogin(activity, true);

			activity.finishWithSuccess();
		} else {

			JSONObject json = response.getJson();
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
					activity.getApplicationContext()).edit();
			// The editor is committed only on a completed registration; for other endpoints, only
			// the logging below runs.
			if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_REGISTER) {
				// グループ作成処理
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				if (response.isCompleted()) {
					editor.putBoolean("group_registered", true);
					editor.commit();

					String groupId = null;
					String groupName = null;
					String ownerId = null;
					String ownerName = null;
					String imageId = null;
					String updateDate = null;
					boolean isDisplayOldStatus = false;
					// Fields are read in order, and a JSONException leaves the failing field and
					// all later ones at their defaults; the group is still added with those
					// values.
					try {
						JSONObject data = json.getJSONObject("data");
						JSONObject group = data.getJSONObject("group");
						groupId = group.getString("group_id");
						groupName = group.getString("group_name");
						ownerId = group.getString("owner_id");
						ownerName = group.getString("owner_name");

						// image_id must be a positive number. A value of 0 leaves imageId null,
						// and a non-numeric value throws, which also skips the update date and
						// status fields.
						if (!group.isNull("image_id") && group.getInt("image_id") > 0) {
							imageId = group.getString("image_id");
						}

						if (!group.isNull("grp_update_date")) {
							updateDate = group.getString("grp_update_date");
						}

						isDisplayOldStatus = group.getInt("is_display_old_status") == 1;
					} catch (JSONException e) {
						// IGNORE
						e.printStackTrace();
					}

					// The allow setting comes from the form's checkbox, not from the response.
					CheckBox allowCheck = (CheckBox) activity.findViewById(R.id.allow_check_box);

					DataManager dm = new DataManager(activity);

					dm.addGroup(groupId, groupName, ownerId, ownerName,
							allowCheck.isChecked(), isDisplayOldStatus, imageId, null);

					UserAccount account = dm.getGroup(groupId);

					Date update = ZonUtils.parseDateWithFormats(updateDate);

					// A download is queued only when there is an image id and a non-null parsed
					// date that differs from the stored account's last login.
					if (imageId != null && update != null) {
						if (!update.equals(account.getLastLogin())) {
							dm.addDownloadImage(imageId, null, null, groupId, updateDate);
						}
					}

					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					// A missing or empty server message falls back to the register-failure string;
					// otherwise the server's text is shown.
					if (response.getMessage() == null || response.getMessage().length() == 0) {
						activity.showErrorMessage(R.string.dialog_message_register_group_failure,
								null);
					} else {
						activity.showErrorDialog(response.getMessage(), null);
					}
				}
			} else if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_CHANGE) {
				// グループ変更処理
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				if (response.isCompleted()) {
					// Only the image id and update date come from the response; the name and both
					// checkbox values are read from the form below.
					String imageId = null;
					String updateDate = null;
					try {
						JSONObject data = json.getJSONObject("data");
						JSONObject group = data.getJSONObject("group");

						if (!group.isNull("image_id") && group.getInt("image_id") > 0) {
							imageId = group.getString("image_id");
						}
						if (!group.isNull("grp_update_date")) {
							updateDate = group.getString("grp_update_date");
						}
					} catch (JSONException e) {
						// IGNORE
						e.printStackTrace();
					}

					CheckBox allowCheck = (CheckBox) activity.findViewById(R.id.allow_check_box);
					CheckBox statusCheck = (CheckBox) activity.findViewById(R.id.status_check_box);
					EditText groupNameEdit = (EditText) activity
							.findViewById(R.id.group_name_edit_text);
					DataManager dm = new DataManager(activity);
					// With no positive image id, the local file at group/<groupId>, as resolved by
					// FileManager, is deleted if it exists.
					if (imageId == null) {
						String pathname = new FileManager(activity)
								.ensureParentDir("group" + File.separator
										+ activity.groupId);
						File file = new File(pathname);
						if (file.exists()) {
							file.delete();
						}
					}
					UserAccount account = dm.getGroup(activity.groupId);
					// update is true only when there is an image id and a server date that differs
					// from the stored last login formatted as text; e.g. with no image it is false
					// and the server date is stored as is.
					boolean update = imageId != null
							&& updateDate != null
							&& !updateDate
									.equals(ZonUtils.formatDate(account.getLastLogin()));
					dm.updateGroupWithStatus(activity.groupId, groupNameEdit.getText().toString(),
							allowCheck.isChecked(), statusCheck.isChecked(), imageId,
							update ? null : updateDate);
					if (update) {
						dm.addDownloadImage(imageId, null, null, activity.groupId, updateDate);
					}
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					if (response.getMessage() == null || response.getMessage().length() == 0) {
						activity.showErrorMessage(R.string.dialog_message_register_group_failure,
								null);
					} else {
						activity.showErrorDialog(response.getMessage(), null);
					}
				}
			}

			// This runs for every endpoint, including those not handled above, and states not
			// listed here are not logged.
			if (!response.isCompleted()) {
				switch (response.getState()) {
					case INTERRUPTED:
						ZonLogger.logDebug("GroupDetailActivity", "キャンセル");
						break;
					case CONNECTION_ERROR:
						ZonLogger.logDebug("GroupDetailActivity", "接続エラー");
						break;
					case TIMEOUT_ERROR:
						ZonLogger.logDebug("GroupDetailActivity", "タイムアウトエラー");
						break;
					case HTTP_ERROR:
						ZonLogger.logDebug("GroupDetailActivity", "HTTPエラー:" + response.getCode());
						break;
					case ZON_ERROR:
						ZonLogger.logDebug("GroupDetailActivity",
								"ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
						break;
				}
			}
		}
	}

	@Override
	protected boolean onTransfer(TransferInfo info) {
		// Returns false once the progress dialog has been cancelled during the current request.
		return !cancelled;
	}

}
