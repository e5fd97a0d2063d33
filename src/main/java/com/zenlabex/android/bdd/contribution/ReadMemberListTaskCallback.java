/*
 * Request interceptor for the read-member list screen's network request. onRequest shows a spinner
 * progress dialog kept on the activity, and onTransfer returns false once that dialog has been
 * cancelled. onResponse sends the user to the update-required or login screen on server errors 700
 * and 19. For the list endpoint it passes a completed response to loadWhoRead; any other outcome
 * is logged by state and reported with an error message.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

class ReadMemberListTaskCallback extends RequestInterceptor{

    final ReadMemberListActivity activity;

    /**
     * Set by ReadMemberListCancelListener; reset at the start of every request so an earlier
     * cancel does not stop a new one.
     */
    boolean cancelled = false;

    ReadMemberListTaskCallback(ReadMemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        cancelled = false;
        // The dialog is created once and stored on the activity; later requests reuse it until a
        // list response clears the field.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            activity.progressDialog.setOnCancelListener(new ReadMemberListCancelListener(this));
        }
        // Shows a dialog reused from an earlier request.
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo transferInfo) {
        return !cancelled;
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // Here the dialog is dismissed but the field stays set, since the activity finishes right
        // after.
        if(response.getErrorCode() == 700) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            JSONObject responseJson = response.getJson();
            String message = null;
            String updateUrl = null;
            try {
                message = responseJson.optString("message", null);
                updateUrl = responseJson.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SplashActivity.launchUpdateRequired(activity, message, updateUrl);
            activity.finishWithSuccess();
        } else if(response.getErrorCode() == 19) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(activity, true);
            activity.finishWithSuccess();
        } else {
            JSONObject jsonResponse = response.getJson();
            // Responses from any other endpoint are ignored and leave the dialog as it was.
            if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_READ_MEMBER_LIST) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    // Clearing the field makes the next request build a fresh dialog.
                    activity.progressDialog = null;
                }
                if (response.isCompleted()) {
                    activity.loadWhoRead(jsonResponse);
                } else {
                    // Logging only, with Japanese texts for cancel, connection error, timeout
                    // error, HTTP error and ZON error; every branch ends in the same message
                    // below.
                    switch (response.getState()) {
                        case INTERRUPTED:
                            ZonLogger.logDebug("ReadMemberListActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR:
                            ZonLogger.logDebug("ReadMemberListActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR:
                            ZonLogger.logDebug("ReadMemberListActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR:
                            ZonLogger.logDebug("ReadMemberListActivity", "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR:
                            ZonLogger.logDebug("ReadMemberListActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                            break;
                        default:
                            break;
                    }

                    // Shown for every state that is not completed, INTERRUPTED included.
                    activity.showErrorMessage(R.string.dialog_message_get_read_member_list_failure);
                }

            }
        }
    }
}
