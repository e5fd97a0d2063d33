/*
 * Drives the network feedback for the answer submission screen: when a request starts it shows a
 * spinner dialog on the activity and attaches a cancel listener, while data moves onTransfer
 * answers from the cancelled flag, and when a response arrives it routes by error code first and
 * endpoint second. The progress dialog lives on the activity and is shared with it; here it is
 * dismissed but never set back to null, so later requests reuse the same dialog. A successful
 * answer check opens the password change screen for the activity's user id.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Intent;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import org.json.JSONException;
import org.json.JSONObject;

class AnswerInputCallback extends RequestInterceptor {
    /**
     * Activity whose progress dialog, user id and error display this callback drives; set once in
     * the constructor.
     */
    final AnswerInputActivity activity;
    /**
     * Set back to false at the start of each request and read by onTransfer; nothing in this class
     * sets it to true.
     */
    boolean cancelled = false;

    AnswerInputCallback(AnswerInputActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        // Clears any cancellation left from an earlier request, so a dialog cancelled last time
        // does not stop this one.
        cancelled = false;

        // Builds the spinner only the first time; touches outside it do not cancel it, which
        // leaves cancelling to the dialog's own cancel path such as the back key.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
        }

        // Always true by this point; because the dialog is kept after responses, each request
        // installs a fresh cancel listener bound to this callback and shows the dialog again.
        if (activity.progressDialog != null) {
            activity.progressDialog.setOnCancelListener(new CancelFlagListener(this));
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // Error code 700 is checked before any endpoint, so it takes over for every request: the
        // spinner goes away and the update screen opens with whatever message and url could be
        // read.
        if (response.getErrorCode() == 700) {
            if (activity.progressDialog != null)
                activity.progressDialog.dismiss();

            JSONObject json = response.getJson();
            String message = null;
            String url = null;
            try {
                // optString yields null for an absent key while getString throws; if update_url is
                // missing the catch leaves url null, but message keeps the value already read.
                message = json.optString("message", null);
                url = json.getString("update_url");
            } catch (JSONException exc) {
                exc.printStackTrace();
            }

            SplashActivity.launchUpdateRequired(activity, message, url);
            activity.finishWithSuccess();
        } else if (response.getErrorCode() == 19) {
            if (activity.progressDialog != null)
                activity.progressDialog.dismiss();

            // Code 19 sends the user to the login screen with true and closes this screen the same
            // way as the update case.
            SplashActivity.launchLogin(activity, true);
            activity.finishWithSuccess();
        } else {
            JSONObject json = response.getJson();
            // Only answer posts are acted on in this branch; responses from other endpoints change
            // nothing here.
            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_ANSWER) {
                if (activity.progressDialog != null)
                    activity.progressDialog.dismiss();

                // A completed response is read as data.result; a missing data object or result key
                // is caught and leaves result null, which counts as a failure below.
                if (response.isCompleted()) {
                    String result = null;
                    try {
                        json = json.getJSONObject("data");
                        result = json.getString("result");
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                    }

                    // Comparing from the literal lets a null result simply fail the check.
                    // Example: {"data":{"result":"OK"}} opens PasswordChangeActivity with user_id,
                    // while {"data":{"result":"NG"}} shows the reset failure field error.
                    if ("OK".equals(result)) {
                        Intent nextIntent = new Intent(activity, PasswordChangeActivity.class);
                        nextIntent.putExtra("user_id", activity.userId);
                        // Request code 0 is what the activity's onActivityResult receives when the
                        // password change screen returns.
                        activity.startActivityForResult(nextIntent, 0);
                    } else {
                        activity.showFieldError(R.string.dialog_message_reset_password_failure, null);
                    }
                } else {
                    switch (response.getState()) {
                        case INTERRUPTED: // Interrupted
                            ZonLogger.logDebug("AnswerInputActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR: // Connection Error
                            ZonLogger.logDebug("AnswerInputActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR: // Timeout Error
                            ZonLogger.logDebug("AnswerInputActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR: // HTTP Error
                            ZonLogger.logDebug("AnswerInputActivity", "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR: // ZON Error
                            ZonLogger.logDebug("AnswerInputActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                            break;
                    }
                    // After the failure state is logged, a non-empty server message is shown as a
                    // dialog; a null or empty one falls back to the generic reset failure field
                    // error.
                    if (response.getMessage() != null && response.getMessage().length() != 0) {
                        activity.showErrorDialog(response.getMessage(), null);
                    } else {
                        activity.showFieldError(R.string.dialog_message_reset_password_failure, null);
                    }
                }
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        return !cancelled;
    }
}
