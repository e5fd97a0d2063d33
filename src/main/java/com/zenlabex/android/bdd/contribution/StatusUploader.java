/*
 * Posts a status that was saved in temporary storage. loadSettings must run first: it reads the
 * API key, user id and stored password from the default preferences and builds the ZonCommunicator
 * that postStatus uses. uploadStoredStatus reads the saved status, joins its group ids, resolves
 * its image to a temporary file path and posts it with a StatusUploadCallback. That callback keeps
 * inFlight up to date and reports the outcome to the listener. pause sets a flag that makes the
 * callback's onTransfer return false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusUploader {

	BaseResultActivity activity;
	private ZonCommunicator httpRequest;
	String userId;
	MessageSink listener;
	/**
	 * Set by pause, cleared by uploadStoredStatus and read by StatusUploadCallback.onTransfer.
	 */
	boolean paused = false;
	/**
	 * Set true by StatusUploadCallback.onRequest and set back to false only in its post-status
	 * branch.
	 */
	boolean inFlight = false;

	public StatusUploader(BaseResultActivity activity, MessageSink listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Joins the items with commas: ["3","7"] gives "3,7" and an empty array gives "". A null array
	 * stays null, and a JSONException stops at the items joined so far.
	 */
	private String joinGroupIds(JSONArray groups) {
		if (groups == null) {
			return null;
		}
		StringBuffer group_ids = new StringBuffer();
		try {
			for (int index = 0; index < groups.length(); index += 1) {
				if (group_ids.length() > 0) {
					group_ids.append(",");
				}
				group_ids.append(groups.getString(index));
			}
		} catch (JSONException e) {
		}
		return group_ids.toString();
	}

	private void postStatus(String statusId, String message, String imagePath, String groupIds, String uniqueCode) {
		ZonLogger.logDebug("StatusUploader", "startPostStatus:" + statusId);
		this.httpRequest.postStatus(statusId, message, imagePath, null, groupIds, uniqueCode,
				new StatusUploadCallback(this));
	}

	public void loadSettings() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		String apiKey = prefs.getString("api_key", "");
		this.userId = prefs.getString("user_id", "");
		String password = prefs.getString("user_password", "");
		// The stored password goes through ZonUtils.decryptSecondary before it is set on the
		// communicator.
		password = ZonUtils.decryptSecondary(password, activity);
		String gcmRegId = GCMRegistrar.getRegistrationId(activity);

		this.httpRequest = new ZonCommunicator(activity);
		this.httpRequest.setServerUrl(AppUtils.getApiUrl());
		this.httpRequest.setConnectTimeout(10000);
		this.httpRequest.setReadTimeout(60000);
		this.httpRequest.setMemberId(this.userId);
		this.httpRequest.setPassword(password);
		this.httpRequest.setGcmRegId(gcmRegId);
		this.httpRequest.setApVer(AppUtils.getAppVersion(activity));
		this.httpRequest.setOsType(AppUtils.getPlatform());
		this.httpRequest.setOsVersion(AppUtils.getOsVersion());
		this.httpRequest.setDpiType(AppUtils.getDensityName(activity));
		this.httpRequest.setApiKey(apiKey);
	}

	/**
	 * Clears any earlier pause, so a post in flight goes on; nothing more is done while one is in
	 * flight. If no status is stored, nothing is posted.
	 */
	public void uploadStoredStatus() {
		paused = false;
		if (inFlight == false) {

			TempStatusManager tempStatusManager = new TempStatusManager(this.activity);
			JSONObject jsonObject = tempStatusManager.readStatus();

			if (jsonObject != null) {
				try {
					String statusId = null;
					String message = null;
					String imageId = null;
					String imagePath = null;
					String groupIds = null;
					String uniqueCode = null;

					if (jsonObject.isNull("status_id") == false) {
						statusId = jsonObject.getString("status_id");
					}
					if (jsonObject.isNull("message") == false) {
						message = jsonObject.getString("message");
					}
					if (jsonObject.isNull("image_id") == false) {
						imageId = jsonObject.getString("image_id");
					}
					if (jsonObject.isNull("group_ids") == false) {
						JSONArray array = jsonObject.getJSONArray("group_ids");
						groupIds = joinGroupIds(array);
					}
					if (jsonObject.isNull("unique_code") == false) {
						uniqueCode = jsonObject.getString("unique_code");
					}

					if (imageId != null) {
						// Only an image_id triggers a file lookup; without one, imagePath is
						// passed to postStatus as null.
						imagePath = tempStatusManager.readTempFile(imageId);
					}

					postStatus(statusId, message, imagePath, groupIds, uniqueCode);
				} catch (JSONException e) {
					// A JSONException on any field skips the post entirely, and inFlight stays
					// false.
					e.printStackTrace();
				}
			}
		}
	}

	public void pause() {
		this.paused = true;
	}
}
