/*
 * Retry handler that, whichever button is pressed, resets MainActivity's loading flag, marks the
 * list for clearing and resends postNotificationInfo, passing the reply to GroupRequestHandler.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    
    RetryClickListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loading = false;
        activity.clearList = true;
        activity.apiClient.postNotificationInfo("",
                new GroupRequestHandler(activity));
        
    }
}
