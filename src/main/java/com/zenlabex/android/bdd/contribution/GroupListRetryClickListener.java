/*
 * Retry-dialog button handler that ignores which button was pressed and opens GroupListActivity.
 * Mode 0 replaces MainActivity by starting the list and finishing. Other modes start the list for
 * result under request code 2 and set skipNextRefresh while MainActivity stays open.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.Intent;

class GroupListRetryClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final int mode;
    
    GroupListRetryClickListener(MainActivity activity, int mode){
        this.activity = activity;
        this.mode = mode;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            Intent intent = new Intent(activity, GroupListActivity.class);
            activity.startActivity(intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, GroupListActivity.class);
            activity.startActivityForResult(intent, 2);
            activity.skipNextRefresh = true;
        }
    }
}
