package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class RefreshOnDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;
    
    RefreshOnDismissListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The group update and re-enabling refresh happen only when displayMode is zero; otherwise
        // this dismissal changes nothing.
        if (activity.displayMode == 0) {
            if (activity.pendingQueue != null) {
                activity.pendingQueue.start(activity.groupId);
            }
            activity.queueEnabled = true;
        }
    }
}
