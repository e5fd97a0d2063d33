/*
 * Runs the profile post request of ProfileRegisterActivity through its two callbacks: onRequest
 * shows a spinner kept in the activity's progressDialog field, and onResponse hides it and then
 * picks one outcome. Error codes 700 and 19 are checked before the endpoint, so they end the
 * screen whatever was requested. Responses from any other endpoint only close the dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * プロフィール登録・編集の結果を受け取るリクエストコールバック.
 * A first registration marks profile_registered and goes on to the start screen; an edit returns
 * RESULT_OK to the settings.
 */
class ProfileRegisterHandler extends RequestInterceptor {
	final ProfileRegisterActivity activity;

	ProfileRegisterHandler(ProfileRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		// The dialog is built once and reused on later requests; a tap outside cannot close it
		// while the request runs.
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
			activity.progressDialog.setCanceledOnTouchOutside(false);
		}
		activity.progressDialog.show();
	}

	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		// The dialog is dismissed before any branch, so no outcome leaves the spinner up.
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		if (response.getErrorCode() == 700) {
			JSONObject json = response.getJson();
			String message = null;
			String url = null;
			// If update_url is missing, getString throws, url stays null, and the update screen is
			// still launched with it.
			try {
				message = json.optString("message", null);
				url = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(activity, message, url);
			activity.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			SplashActivity.launchLogin(activity, true);
			activity.finishWithSuccess();
		} else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_PROFILE) {
			if (response.isCompleted()) {
				// The local member row follows the name and greeting just sent.
				new DataManager(activity).updateMemberProfile(activity.userId, activity.name, activity.greeting, -1, null, -1, null);
				if (activity.editMode) {
					activity.setResult(Activity.RESULT_OK);
				} else {
					// commit writes synchronously, so the flag is stored before the next screen
					// starts.
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
					editor.putBoolean("profile_registered", true);
					editor.commit();
					// DispatchActivity picks the next screen (referrer group check or group list).
					activity.startActivity(new Intent(activity, DispatchActivity.class));
				}
				activity.finish();
			} else {
				ZonLogger.logDebug("ProfileRegisterActivity", "エラー:" + response.getState() + "," + response.getErrorCode());
				// A server message wins; a null or empty one falls back to a string chosen by
				// editMode, and the screen stays open for another try.
				if (response.getMessage() != null && response.getMessage().length() != 0) {
					activity.showErrorDialog(response.getMessage(), null);
				} else {
					activity.showErrorFor(activity.editMode ? R.string.dialog_message_change_info_failure : R.string.dialog_message_account_register_failure, null);
				}
			}
		}
	}
}
