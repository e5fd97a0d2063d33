/*
 * Passes the id of the group captured at construction to the activity's requestGroupUpdate. The
 * item is held rather than read again from the adapter, so the id is the one from when the dialog
 * was built.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.UserAccount;

/**
 * Leaves the group captured at construction, whichever dialog button was pressed.
 */
class GroupListEditClickListener implements DialogInterface.OnClickListener {
    private final UserAccount item;
    final GroupListActivity activity;

    GroupListEditClickListener(GroupListActivity activity, UserAccount item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestGroupUpdate(item.getId());
    }
}
