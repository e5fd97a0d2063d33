package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * On dialog cancel, refreshes the group list. The groups are reloaded only when mode is 0.
 */
class GroupListRefreshOnCancel implements DialogInterface.OnCancelListener {
    final GroupListActivity activity;
    private final int mode;

    GroupListRefreshOnCancel(GroupListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.refreshGroupList();
        if (mode == 0) {
            activity.reloadGroups();
        }
    }
}
