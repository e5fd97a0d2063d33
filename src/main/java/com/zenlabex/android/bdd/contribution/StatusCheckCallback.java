/*
 * Ties the main activity's spinner dialog to status and stamp checks: a downloading event of
 * either kind shows the spinner, creating it if the activity has none, and every failed or
 * finished event dismisses it and drops it. A status update also reloads the activity's group list
 * from the local data store.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;

import java.util.ArrayList;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * ステータスチェックリスナー
 *
 */
class StatusCheckCallback extends ImageCheckCallback {
    final MainActivity activity;

    StatusCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses the catalog spinner, if one is up, and drops it so that the next download builds a
     * new one.
     */
    private void dismissProgress() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }

    @Override
    protected void onStatusDownloading(String statusId) {
        // A new dialog is shown as soon as it is created and given no cancel listener; an existing
        // one is shown again as it is, keeping its message.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_renew));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            activity.progressDialog.setOnCancelListener(null);
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onStatusUpdated(String statusId, ArrayList files) {
        ZonLogger.logError("MainActivity", "StatusCheck:" + statusId + "," + files.size());
        DataManager manager = new DataManager(activity);
        // clear() empties the old list before the field is pointed at the new one, so any other
        // holder of the old list sees it empty.
        activity.groups.clear();
        activity.groups = manager.getStatusList(false);
    }

    @Override
    protected void onStatusFailed() {
        dismissProgress();
    }

    @Override
    protected void onStatusFinished() {
        dismissProgress();
    }

    @Override
    protected void onStampDownloading(String statusId) {
        // Handled the same way as a status download, so both kinds of download share one spinner.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_renew));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            activity.progressDialog.setOnCancelListener(null);
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onStampFailed() {
        dismissProgress();
    }

    @Override
    protected void onStampFinished() {
        dismissProgress();
    }
}
