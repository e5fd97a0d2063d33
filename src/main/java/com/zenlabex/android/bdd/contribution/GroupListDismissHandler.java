/*
 * Reloads the activity's groups when the retry dialog from GroupListCallback.onSyncComplete is
 * dismissed, whether by its button or otherwise.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class GroupListDismissHandler implements DialogInterface.OnDismissListener {
    final GroupListCallback callback;

    GroupListDismissHandler(GroupListCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        callback.activity.reloadGroups();
    }
}
