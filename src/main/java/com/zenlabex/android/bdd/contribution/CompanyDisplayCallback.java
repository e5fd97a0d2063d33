/*
 * Handles the network life cycle of saving which companies' posts are shown: onRequest resets the
 * cancelled flag and puts up a spinner on the activity, onTransfer keeps the transfer going until
 * that spinner is cancelled, and onResponse routes the result. The progress dialog is shared with
 * the activity and is dropped to null after each display post response, so the next request builds
 * a new one with a new cancel listener.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;

import org.json.JSONException;
import org.json.JSONObject;

class CompanyDisplayCallback extends RequestInterceptor {
    final SettingCompanyUserActivity activity;
    /**
     * Reset on each request and set true by CompanyDisplayCancelListener when the spinner is
     * cancelled; onTransfer reads it.
     */
    boolean cancelled = false;

    CompanyDisplayCallback(SettingCompanyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        cancelled = false;

        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(this.activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            // The cancel listener is attached only when the dialog is created here, not when an
            // existing dialog is shown again.
            activity.progressDialog.setOnCancelListener(new CompanyDisplayCancelListener(this));
        }

        if (activity.progressDialog != null)
            activity.progressDialog.show();
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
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
            // The 9999 result code is set before finishing here and in the code 19 branch, marking
            // an exit caused by an update or login redirect rather than a save.
            activity.setResult(9999);
            activity.finish();
        } else if (response.getErrorCode() == 19) {
            if (activity.progressDialog != null)
                activity.progressDialog.dismiss();

            SplashActivity.launchLogin(activity, true);
            activity.setResult(9999);
            activity.finish();
        } else {
            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_DISPLAY_COMPANY) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    // Clearing the field makes the next onRequest create a fresh dialog.
                    activity.progressDialog = null;
                }

                // On success the screen finishes without setting a result code; on failure it
                // stays open and shows the failure message.
                if (response.isCompleted()) {
                    activity.finish();
                } else
                    activity.showErrorMessage(R.string.dialog_message_post_display_company_failure);
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        return !cancelled;
    }
}
