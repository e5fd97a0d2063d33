package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ReloadOnDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;
    
    ReloadOnDismissListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The group update and re-enabling refresh happen only when displayMode is zero; otherwise
        // nothing changes.
        if (activity.displayMode == 0) {
            if (activity.pendingQueue != null) {
                activity.pendingQueue.start(activity.groupId);
            }
            
            activity.queueEnabled = true;
        }
    }
}
