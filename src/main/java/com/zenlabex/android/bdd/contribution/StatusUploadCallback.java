/*
 * Tracks one status post for StatusUploader: onRequest marks the post in flight, and onTransfer
 * lets it continue only while the uploader is not paused. Error code 700 opens the update-required
 * screen and code 19 opens login, and each then finishes the activity with the success code. For
 * the post-status endpoint, a completed response writes the new post to the member and timeline
 * rows, clears the temporary status files and passes the post id to the listener. A ZON error
 * instead shows an alert, discards the temporary data and passes null.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.contribution.R;

import org.json.JSONException;
import org.json.JSONObject;

class StatusUploadCallback extends RequestInterceptor {

	final StatusUploader uploader;

	StatusUploadCallback(StatusUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		// Stays true until a post-status response clears it below; on codes 700 and 19 it is not
		// reset here.
		this.uploader.inFlight = true;
	}

	@Override
	protected boolean onTransfer(TransferInfo info) {
		return this.uploader.paused == false;
	}
	
	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		if (response.getErrorCode() == 700) {
			// アップデート要求
			JSONObject data = response.getJson();
			String message = null;
			String url = null;
			try {
				message = data.optString("message", null);
				// optString leaves message null when absent, but a missing update_url throws, and
				// the launch below still runs with url null.
				url = data.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(this.uploader.activity, message, url);
			// finishWithSuccess sets result 9999, which BaseResultActivity.onActivityResult passes
			// on up the activity stack.
			uploader.activity.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			// ログイン失敗
			SplashActivity.launchLogin(this.uploader.activity, true);
			uploader.activity.finishWithSuccess();
		} else {
			JSONObject data = response.getJson();

			if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_STATUS) {
				if (response.isCompleted()) {
					DataManager dataManager = new DataManager(this.uploader.activity);
					TempStatusManager tempStatusManager = new TempStatusManager(this.uploader.activity);

					String postId = null;
					String updateDate = null;
					String imageId = null;
					String imageKind = null;
					try {
						JSONObject json = data.getJSONObject("data");
						postId = json.getString("parent_id");
						updateDate = json.getString("update_date");
						if (!json.isNull("image_id")) {
							imageId = json.getString("image_id");
						}
						if (!json.isNull("image_kind")) {
							imageKind = json.getString("image_kind");
						}
					} catch (JSONException e1) {
						// A parse failure leaves the fields not yet read as null, and those nulls
						// are still written below.
						e1.printStackTrace();
					}

					dataManager.updateMemberFull(
							uploader.userId, null, null, null, -1, null, -1, null,
							updateDate, null, postId, imageId, imageKind, -1, 0, false, false
							);
					dataManager.updateTimelineMember(uploader.userId, postId, imageId, imageKind, updateDate);

					tempStatusManager.clearTempDir();
					this.uploader.listener.onMessage(postId);
				} else if (response.getState() == ResponseState.ZON_ERROR) {
					String message = this.uploader.activity
							.getString(R.string.dialog_message_post_status_failure);
					String error = response.getMessage();
					// The server's message is appended directly after the localized failure text.
					message += error;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							this.uploader.activity);
					builder.setTitle(R.string.dialog_title_error);
					builder.setMessage(message);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.show();

					TempStatusManager tempStatusManager = new TempStatusManager(this.uploader.activity);
					DataManager dataManager = new DataManager(this.uploader.activity);
					tempStatusManager.clearTempDir();
					dataManager.deleteTemporaryTimelineMembers();
					this.uploader.listener.onMessage(null);
				}
				// Reached for every post-status response, including one that is neither completed
				// nor a ZON error; such a response notifies no listener.
				this.uploader.inFlight = false;
			}
		}
	}
}
