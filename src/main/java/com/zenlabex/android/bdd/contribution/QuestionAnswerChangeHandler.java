/*
 * Handles the secret question change request for QuestionAnswerChangeActivity: onRequest shows a
 * spinner kept in the activity's progressDialog field, and onResponse hides it before choosing an
 * outcome. Codes 700 and 19 send the user to the update or login screen for any endpoint.
 * Otherwise only the new-question response is acted on.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * 秘密の質問と答えの変更結果を受け取るリクエストコールバック. On success the screen returns
 * RESULT_OK and closes.
 */
class QuestionAnswerChangeHandler extends RequestInterceptor {
	final QuestionAnswerChangeActivity activity;

	QuestionAnswerChangeHandler(QuestionAnswerChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		// The dialog is built lazily on the first request and reused; touches outside do not close
		// it.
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
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
		}
		if (response.getErrorCode() == 700) {
			JSONObject json = response.getJson();
			String message = null;
			String url = null;
			// message falls back to null when absent; a missing update_url throws and leaves url
			// null.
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
		} else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_NEW_QUESTION) {
			if (response.isCompleted()) {
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			} else {
				ZonLogger.logDebug("QuestionAnswerChangeActivity", "エラー:" + response.getState() + "," + response.getErrorCode());
				if (response.getMessage() != null && response.getMessage().length() != 0) {
					activity.showErrorDialog(response.getMessage(), null);
				} else {
					activity.showErrorFor(R.string.dialog_message_change_info_failure, null);
				}
			}
		}
	}
}
