package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * View click handler that switches the activity's edit mode on or off.
 */
class GroupListSyncClickListener implements View.OnClickListener {
    final GroupListActivity activity;

    GroupListSyncClickListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleEditMode();
    }
}
