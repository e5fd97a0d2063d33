/*
 * Starts GroupJoinActivity for result with request code 1, the same launch as the adapter's footer
 * join button.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

class GroupListJoinClickListener implements View.OnClickListener {
    final GroupListActivity activity;

    GroupListJoinClickListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GroupJoinActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
