/*
 * Handles the network life cycle for the settings screen's account deletion, notification info
 * post and company display lookup: onRequest resets the cancelled flag and shows a shared spinner,
 * onTransfer keeps going until SettingCancelListener marks the callback cancelled, and onResponse
 * dismisses the spinner and reacts per endpoint. Outcomes reach the starting activity through
 * result codes: 9999 after an update or login redirect, 3 after deletion, and the activity's
 * displayMode after a notification post. A successful company lookup instead opens
 * SettingCompanyUserActivity with request code 999.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Intent;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.CompanyItem;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SettingActivityCallback extends RequestInterceptor {
    final SettingActivity activity;
    /**
     * Reset at the start of each request; set true by SettingCancelListener when the spinner is
     * cancelled.
     */
    boolean cancelled = false;

    SettingActivityCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        cancelled = false;

        // The dialog and its cancel listener are built only when the activity has none; the
        // endpoint branches below null the field after dismissing, so the next request gets a
        // fresh dialog.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            activity.progressDialog.setOnCancelListener(new SettingCancelListener(this));
        }

        // Always true here; shows the dialog again when it already existed.
        if (activity.progressDialog != null)
            activity.progressDialog.show();
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // Error codes 700 and 19 are checked before the endpoint, so they take over for any
        // request. For 700, a missing key leaves that value null.
        if (response.getErrorCode() == 700) {
            if (activity.progressDialog != null)
                activity.progressDialog.dismiss();

            JSONObject json = response.getJson();
            String message = null;
            String url = null;
            try {
                message = json.optString("message", null);
                url = json.getString("update_url");
            } catch (JSONException exc) {
                exc.printStackTrace();
            }

            SplashActivity.launchUpdateRequired(activity, message, url);
            activity.setResult(9999);
            activity.finish();
        } else if (response.getErrorCode() == 19) {
            if (activity.progressDialog != null)
                activity.progressDialog.dismiss();

            // The login screen gets false when the request was the notification info post and true
            // for any other request.
            SplashActivity.launchLogin(activity, request.resolveEndpoint() != ZonEndpoint.ZON_MEMBER_POST_NOTIFICATION_INFO);
            activity.setResult(9999);
            activity.finish();
        } else {
            JSONObject json = response.getJson();
            // Three endpoints are handled in this branch; each one dismisses the dialog and drops
            // it to null first.
            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_DELETE) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }

                if (response.isCompleted()) {
                    // Result code 3 marks a completed deletion for the activity that started this
                    // one.
                    activity.setResult(3);
                    activity.finish();
                } else {
                    switch (response.getState()) {
                        case INTERRUPTED: // Interrupted
                            ZonLogger.logDebug("SettingActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR: // Connection Error
                            ZonLogger.logDebug("SettingActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR: // Timeout Error
                            ZonLogger.logDebug("SettingActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR: // HTTP Error
                            ZonLogger.logDebug("SettingActivity", "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR: // ZON Error
                            ZonLogger.logDebug("SettingActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                            break;
                    }
                    // Every failure state, once logged, ends in the same delete failure message.
                    activity.showErrorMessage(R.string.dialog_message_delete_user_failure);
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_NOTIFICATION_INFO) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }

                if (response.isCompleted() || (response.getState() == ResponseState.ZON_ERROR && response.getErrorCode() == 19)) {
                    // A completed post returns the activity's displayMode as the result code.
                    activity.setResult(activity.displayMode);
                    activity.finish();
                } else {
                    switch (response.getState()) {
                        case INTERRUPTED: // Interrupted
                            ZonLogger.logDebug("SettingActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR: // Connection Error
                            ZonLogger.logDebug("SettingActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR: // Timeout Error
                            ZonLogger.logDebug("SettingActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR: // HTTP Error
                            ZonLogger.logDebug("SettingActivity", "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR: // ZON Error
                            ZonLogger.logDebug("SettingActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                            break;
                    }

                    // The failure text follows displayMode: 2 gets the logout failure message, any
                    // other value the reset data failure message.
                    if (activity.displayMode == 2) {
                        activity.showErrorMessage(R.string.dialog_message_logout_failure);
                    } else {
                        activity.showErrorMessage(R.string.dialog_message_reset_data_failure);
                    }
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_GET_DISPLAY_COMPANY) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }

                if (response.isCompleted()) {
                    // Parses data.is_all_disable and each entry of data.company. Example:
                    // {"data":{"is_all_disable":0,"company":[{"id":"5","name":"A","is_display":1}]}}
                    // yields allDisabled false and one CompanyItem ("5", "A", true).
                    boolean allDisabled;
                    ArrayList<CompanyItem> companies = new ArrayList<>();
                    try {
                        json = json.getJSONObject("data");
                        allDisabled = json.getInt("is_all_disable") == 1;
                        JSONArray array = json.getJSONArray("company");
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject element = array.getJSONObject(i);
                            CompanyItem item = new CompanyItem(element.getString("id"), element.getString("name"), element.getInt("is_display") == 1);
                            companies.add(item);
                        }
                    } catch (JSONException exc) {
                        // Any missing key or wrong type drops the whole list: the failure message
                        // is shown and the return skips launching the next screen, which also
                        // means allDisabled is never read unassigned.
                        exc.printStackTrace();
                        activity.showErrorMessage(R.string.dialog_message_get_display_company_failure);
                        return;
                    }

                    // The parsed flag and list travel as extras to SettingCompanyUserActivity;
                    // request code 999 identifies its result when it returns.
                    Intent intent = new Intent(activity, SettingCompanyUserActivity.class);
                    intent.putExtra("is_all_disable", allDisabled);
                    intent.putExtra("companies", companies);
                    activity.startActivityForResult(intent, 999);
                } else {
                    // A response that did not complete shows the same lookup failure message,
                    // without the per-state logging of the other branches.
                    activity.showErrorMessage(R.string.dialog_message_get_display_company_failure);
                }
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Reports false once cancelled is set and true otherwise.
        return !cancelled;
    }
}
