/*
 * Runs the secret-question lookup of QuestionRequestActivity: onRequest shows a spinner kept in
 * the activity's progressDialog field, and onResponse hides it, then routes the result. Codes 700
 * and 19 are tested before the endpoint, so they leave for the update or login screen whatever was
 * requested. A completed ZON_MEMBER_GET_QUESTION response starts the answer step, and any other
 * endpoint only closes the dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * Request callback for QuestionRequestActivity. On success it opens the answer screen with the
 * entered id and the member's secret question; the activity passes that screen's result on.
 */
class QuestionRequestHandler extends RequestInterceptor {
    final QuestionRequestActivity activity;

    QuestionRequestHandler(QuestionRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        // The dialog is created on first use and reused for later requests; a tap outside cannot
        // cancel it mid-request.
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
        // The dialog is dismissed first, so every branch below, including the ones that leave the
        // screen, starts with the spinner gone.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (response.getErrorCode() == 700) {
            JSONObject json = response.getJson();
            String message = null;
            String url = null;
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
        } else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_GET_QUESTION) {
            if (response.isCompleted()) {
                String question = null;
                // If the data has no question, getString throws and the answer screen still opens
                // with a null question.
                try {
                    question = response.getData().getString("question");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(activity, AnswerInputActivity.class);
                intent.putExtra("user_id", activity.enteredId);
                intent.putExtra("question", question);
                // Request code 0 tags the answer screen's result when it comes back to the
                // activity.
                activity.startActivityForResult(intent, 0);
            } else {
                ZonLogger.logDebug("QuestionRequestActivity", "エラー:" + response.getState() + "," + response.getErrorCode());
                // The entry screen stays open for a retry; a null or empty server message falls
                // back to the reset-failure string.
                if (response.getMessage() != null && response.getMessage().length() != 0) {
                    activity.showErrorDialog(response.getMessage(), null);
                } else {
                    activity.showErrorResource(R.string.dialog_message_reset_password_failure, null);
                }
            }
        }
    }
}
