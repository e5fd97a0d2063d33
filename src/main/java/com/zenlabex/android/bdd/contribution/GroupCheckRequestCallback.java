/*
 * Handles the network side of joining a group. onRequest shows a spinner dialog held on the
 * activity, onTransfer reports whether the transfer should go on, and onResponse acts on the
 * result. Error code 700 opens the update-required screen and 19 opens login. Otherwise, for the
 * group-joining endpoint, a completed response stores the group locally, may queue its image for
 * download, and returns to the dispatch screen, while a failed one is logged and shown as a retry
 * dialog. The cancelled flag is written by GroupCheckProgressCancelListener and read by
 * onTransfer.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

class GroupCheckRequestCallback extends RequestInterceptor {

	final GroupCheckActivity activity;
	/**
	 * Reset at the start of each request, so a cancel from an earlier request does not stop the
	 * next one.
	 */
	boolean cancelled;

	{
		cancelled = false;
	}

	GroupCheckRequestCallback(GroupCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		cancelled = false;

		// The dialog is created once and reused by later requests; each request sets its own cancel
		// listener, which sets the flag that onTransfer reads.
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
		// dismissed dialog reappears.
		if (activity.progressDialog != null) {
			activity.progressDialog.setOnCancelListener(new GroupCheckProgressCancelListener(this));
			activity.progressDialog.show();
		}
	}

	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		// These codes are checked before the endpoint, so they take precedence for every request
		// this callback handles.
		if (response.getErrorCode() == 700) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			JSONObject json = response.getJson();
			String message = null;
			String updateUrl = null;
			// A missing key leaves that value null; the update screen is launched even if both are.
			try {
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
			// Responses from other endpoints do nothing here, and the editor is committed only on
			// a completed join.
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
			if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_JOINING) {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}

				if (response.isCompleted()) {
					editor.putBoolean("group_registered", true);
					// Clears the referrer id in the same commit that flags the group as
					// registered.
					editor.putString("referrer_group_id", null);
					editor.commit();

					String groupName = null;
					String groupId = null;
					String ownerId = null;
					String ownerName = null;
					String imageId = null;
					String updateDate = null;
					boolean isDisplayOldStatus = false;
					// Fields are read in order, and a JSONException leaves the failing field and
					// all later ones at their defaults; e.g. a missing owner_name leaves imageId
					// and updateDate null and isDisplayOldStatus false, and the group is still
					// added.
					try {
						JSONObject data = json.getJSONObject("data");
						JSONObject group = data.getJSONObject("group");
						groupName = group.getString("group_name");
						groupId = group.getString("group_id");
						ownerId = group.getString("owner_id");
						ownerName = group.getString("owner_name");
						// isNull is true both for an absent key and for JSON null, so either case
						// leaves the value null.
						if (!group.isNull("image_id")) {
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

					DataManager dm = new DataManager(activity);

					dm.addGroup(groupId, groupName, ownerId, ownerName, false, isDisplayOldStatus,
							imageId, null);

					UserAccount account = dm.getGroup(groupId);

					// An image download is queued only when there is an image id and a non-null
					// parsed date that differs from the stored group's last-login date.
					Date update = ZonUtils.parseDateWithFormats(updateDate);

					if (imageId != null && update != null) {
						if (!update.equals(account.getLastLogin())) {
							dm.addDownloadImage(imageId, null, null, groupId, updateDate);
						}
					}
					// Dispatchアクティビティに戻る
					Intent intent = new Intent(activity, DispatchActivity.class);
					intent.putExtra("join_completed", true);
					intent.putExtra("joined_group_name", groupName);
					// NEW_TASK with CLEAR_TOP brings an existing DispatchActivity forward and
					// closes the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				} else {
					// Each failure state is only logged, and states not listed are not logged at
					// all; the user sees the same retry dialog whatever the state.
					switch (response.getState()) {
						case INTERRUPTED:
							ZonLogger.logDebug("GroupCheckActivity", "キャンセル");
							break;
						case CONNECTION_ERROR:
							ZonLogger.logDebug("GroupCheckActivity", "接続エラー");
							break;
						case TIMEOUT_ERROR:
							ZonLogger.logDebug("GroupCheckActivity", "タイムアウトエラー");
							break;
						case HTTP_ERROR:
							ZonLogger.logDebug("GroupCheckActivity", "HTTPエラー:" + response.getCode());
							break;
						case ZON_ERROR:
							ZonLogger.logDebug("GroupCheckActivity", "ZONエラー:" + response.getErrorCode()
									+ "," + response.getMessage());
							break;
					}

					activity.showErrorDialog(R.string.dialog_message_retry_join_group);
				}
			}
		}
	}

	@Override
	protected boolean onTransfer(TransferInfo info) {
		// Returns false once the progress dialog has been cancelled during the current request,
		// and true otherwise.
		return !cancelled;
	}
}
