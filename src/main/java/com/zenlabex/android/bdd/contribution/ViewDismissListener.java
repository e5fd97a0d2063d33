package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * ダイアログ終了コールバック
 *
 */
class ViewDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    ViewDismissListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onDismiss(DialogInterface dialog) {
        if (activity.viewMode == 0) {
            if (activity.statusChecker != null) {
                activity.statusChecker.refresh(activity.groupId);
            }
            activity.needsRefresh = true;
        }
    }
}
