/*
 * Ends the group list activity when the attached view is clicked; no result is set here.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupListFinishClickListener implements View.OnClickListener {
    final GroupListActivity activity;

    GroupListFinishClickListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
