package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class RefreshAndOpenDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;
    
    RefreshAndOpenDismissListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The menu check below runs in any displayMode, and otherMenuVisible is not cleared here.
        if (activity.displayMode == 0) {
            if (activity.pendingQueue != null) {
                activity.pendingQueue.start(activity.groupId);
            }
            
            activity.queueEnabled = true;
        }

        // メニュー再表示
        if (activity.otherMenuVisible) {
            activity.confirmLogout();
        }
    }
}
