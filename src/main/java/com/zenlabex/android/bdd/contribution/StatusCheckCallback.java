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

    @Override
    protected void onStatusDownloading(String statusId) {
        if (activity.renewDialog == null) {
            activity.renewDialog = new ProgressDialog(activity);
            activity.renewDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.renewDialog.setMessage(activity.getResources().getText(R.string.dialog_message_renew));
            activity.renewDialog.setCanceledOnTouchOutside(false);
            activity.renewDialog.show();
            activity.renewDialog.setOnCancelListener(null);
        }
        if (activity.renewDialog != null) {
            activity.renewDialog.show();
        }
    }

    @Override
    protected void onStatusUpdated(String statusId, ArrayList files) {
        ZonLogger.logError("MainActivity", "StatusCheck:" + statusId + "," + files.size());
        DataManager manager = new DataManager(activity);
        activity.statusList.clear();
        activity.statusList = manager.getStatusList(false);
    }

    @Override
    protected void onStatusFailed() {
    }

    @Override
    protected void onStatusFinished() {
    }

    @Override
    protected void onStampDownloading(String statusId) {
        if (activity.renewDialog == null) {
            activity.renewDialog = new ProgressDialog(activity);
            activity.renewDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.renewDialog.setMessage(activity.getResources().getText(R.string.dialog_message_renew));
            activity.renewDialog.setCanceledOnTouchOutside(false);
            activity.renewDialog.show();
            activity.renewDialog.setOnCancelListener(null);
        }
        if (activity.renewDialog != null) {
            activity.renewDialog.show();
        }
    }

    @Override
    protected void onStampFailed() {
    }

    @Override
    protected void onStampFinished() {
        if (activity.renewDialog != null) {
            activity.renewDialog.dismiss();
            activity.renewDialog = null;
        }
    }
}
