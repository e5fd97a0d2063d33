/*
 * Opens GroupDetailActivity for result with request code 0, the same launch as the adapter's
 * footer register button.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

class GroupListCreateClickListener implements View.OnClickListener {
    final GroupListActivity activity;

    GroupListCreateClickListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, GroupDetailActivity.class);
        activity.startActivityForResult(intent, 0);
    }
}
