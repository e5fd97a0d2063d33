/*
 * Footer register button: opens GroupDetailActivity for result with request code 0, the same code
 * GroupListCreateClickListener uses.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

class GroupListAdapterCreateClickListener implements View.OnClickListener {
    final GroupListAdapter adapter;

    GroupListAdapterCreateClickListener(GroupListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.activity, GroupDetailActivity.class);
        adapter.activity.startActivityForResult(intent, 0);
    }
}
