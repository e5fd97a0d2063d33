/*
 * On dialog dismissal, clears the activity's stamp-dialog flag and starts the pending updates for
 * the current group, but only if the queue exists and is enabled.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * ダイアログ終了コールバック
 *
 */
class PendingDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    PendingDismissListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onDismiss(DialogInterface dialog) {
        activity.stampDialogShown = false;
        // 保留していた更新を実行
        if (activity.pendingQueue != null &&
                activity.queueEnabled) {
            activity.pendingQueue.start(activity.groupId);
        }
    }
}
