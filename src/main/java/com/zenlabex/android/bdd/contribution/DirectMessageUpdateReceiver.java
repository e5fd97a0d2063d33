/*
 * Refreshes the main screen's badge when a broadcast reports that the direct message member update
 * is complete; broadcasts with any other action are ignored.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DirectMessageUpdateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    DirectMessageUpdateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("DirectMessageMemberUpdater.action_complete")) {
            activity.updateBadge();
        }
    }
}
