package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class RefreshAndOpenDismissListener implements DialogInterface.OnDismissListener {
    final MainActivity activity;
    
    RefreshAndOpenDismissListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The menu check below runs whatever dialogCount is, and reopenMenu is not cleared here.
        if (activity.dialogCount == 0) {
            if (activity.groupCallback != null) {
                activity.groupCallback.update(activity.groupId);
            }
            
            activity.refreshAllowed = true;
        }

        // メニュー再表示
        if (activity.reopenMenu) {
            activity.showMenuDialog();
        }
    }
}
