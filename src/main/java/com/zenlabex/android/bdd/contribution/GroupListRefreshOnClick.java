package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * Refreshes the group list. The groups are reloaded only when mode is 0.
 */
class GroupListRefreshOnClick implements DialogInterface.OnClickListener {
    final GroupListActivity activity;
    private final int mode;

    GroupListRefreshOnClick(GroupListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.refreshGroupList();
        if (mode == 0) {
            activity.reloadGroups();
        }
    }
}
