/*
 * When a dialog is dismissed while the activity's display mode is 0, restarts the activity's
 * pending queue for the current group, if one exists, and marks the queue as enabled.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * ダイアログ終了コールバック
 *
 */
class ChatDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;

    ChatDismissListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onDismiss(DialogInterface dialog) {
        if (activity.displayMode == 0) {
            if (activity.pendingQueue != null) {
                activity.pendingQueue.start(activity.groupId);
            }
            activity.queueEnabled = true;
        }
    }
}
