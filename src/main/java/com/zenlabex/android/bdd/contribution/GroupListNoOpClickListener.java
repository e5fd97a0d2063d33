/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog through
 * AlertDialog's standard behaviour.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class GroupListNoOpClickListener implements DialogInterface.OnClickListener {
    final GroupListActivity activity;

    GroupListNoOpClickListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
