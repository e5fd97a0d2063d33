/*
 * Drives the UI around a new-password request from PasswordChangeActivity: a spinner dialog while
 * the request runs, then either saving the credentials or showing an error. Cancelling the dialog
 * sets cancelled through ProgressCancelListener3, and onTransfer then reports false. On success,
 * the user id and the encrypted new password go into the default shared preferences and the
 * activity finishes with RESULT_OK. On failure, the state is logged and the server message, or a
 * fixed failure text, is shown. Error codes 700 and 19 hand over to the update-required or login
 * screen instead.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * パスワード再設定要求からの結果を受け取るリクエストコールバック.
 */
class PasswordChangeRequestCallback extends RequestInterceptor {
    /**
     * Set by the progress dialog's cancel listener and read by onTransfer.
     */
    boolean cancelled = false;
    final PasswordChangeActivity activity;

    PasswordChangeRequestCallback(PasswordChangeActivity ctx) {
        activity = ctx;
    }

    /**
     * The progress dialog is created only once and kept on the activity, so later requests reuse
     * it. Its cancel listener is set again for each request.
     */
    @Override
    protected void onRequest(ZonRequest request) {
        // Reset first so that a cancel from an earlier request does not carry over to this one.
        cancelled = false;
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().
                    getText(R.string.dialog_message_connect));
            // Touches outside do not cancel the dialog, so cancelling goes through the dialog's
            // own cancel path, such as the back key.
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.setOnCancelListener(new ProgressCancelListener3(this));
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        if (response.getErrorCode() == 700) {
            // The dialog is dismissed before the hand-over, because the activity finishes right
            // after.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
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
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(activity, true);
            activity.finishWithSuccess();
        } else {
            // The editor is obtained for every other response, but it is only committed for a
            // completed new-password request.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                    activity.getApplicationContext());
            SharedPreferences.Editor ed = pref.edit();
            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_NEW_PASSWORD) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                if (response.isCompleted()) {
                    ed.putString("user_id", activity.userId);
                    // The password is stored encrypted, not as typed; ProfileImageSyncer reads the
                    // same user_password key back through ZonUtils.decryptSecondary.
                    ed.putString("user_password", ZonUtils.encrypt(activity.newPassword, activity));
                    // commit writes synchronously, so the credentials are stored before the
                    // activity finishes.
                    ed.commit();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // The switch only logs; in every state, one error dialog is then shown below.
                    switch (response.getState()) {
                        case INTERRUPTED:
                            ZonLogger.logDebug("PasswordChangeActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR:
                            ZonLogger.logDebug("PasswordChangeActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR:
                            ZonLogger.logDebug("PasswordChangeActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR:
                            ZonLogger.logDebug("PasswordChangeActivity",
                                    "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR:
                            ZonLogger.logDebug("PasswordChangeActivity",
                                    "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                            break;
                        default:
                            break;
                    }
                    // A non-empty server message is shown; a null or empty one falls back to the
                    // fixed change-password failure text.
                    if (response.getMessage() != null && response.getMessage().length() != 0) {
                        activity.showErrorDialog(response.getMessage(), null);
                    } else {
                        activity.showErrorFor(
                                R.string.dialog_message_change_password_failure, null);
                    }
                }
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Reports false after the progress dialog has been cancelled.
        return !cancelled;
    }
}
