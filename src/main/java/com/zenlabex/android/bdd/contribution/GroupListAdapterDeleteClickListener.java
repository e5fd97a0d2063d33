/*
 * Delete button on a group row: passes the row position captured at bind time to the activity's
 * confirmDeleteGroup.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupListAdapterDeleteClickListener implements View.OnClickListener {
    final GroupListAdapter adapter;
    private final int position;

    GroupListAdapterDeleteClickListener(GroupListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.confirmDeleteGroup(position);
    }
}
