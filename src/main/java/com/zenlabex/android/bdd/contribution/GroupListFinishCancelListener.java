/*
 * Closes the whole group list screen when the dialog it is attached to is cancelled, for example
 * with the back key.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class GroupListFinishCancelListener implements DialogInterface.OnCancelListener {
    final GroupListActivity activity;

    GroupListFinishCancelListener(GroupListActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
