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
        activity.dialogShowing = false;
        // 保留していた更新を実行
        if (activity.updater != null &&
                activity.refreshPending) {
            activity.updater.refresh(activity.groupId);
        }
    }
}
