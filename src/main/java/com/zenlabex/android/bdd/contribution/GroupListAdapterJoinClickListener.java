/*
 * Footer join button: starts GroupJoinActivity for result with request code 1, the same code
 * GroupListJoinClickListener uses.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

class GroupListAdapterJoinClickListener implements View.OnClickListener {
    final GroupListAdapter adapter;

    GroupListAdapterJoinClickListener(GroupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, GroupJoinActivity.class);
        adapter.activity.startActivityForResult(intent, 1);
    }
}
