/*
 * Edit button on a group row: turns the tap into an item click on the enclosing ListView at the
 * stored position, so it reaches GroupListItemClickListener. The parent must be a ListView,
 * otherwise the cast fails.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

class GroupListAdapterRowClickListener implements View.OnClickListener {
    final GroupListAdapter adapter;
    private final ViewGroup parent;
    private final int position;

    GroupListAdapterRowClickListener(GroupListAdapter adapter, ViewGroup parent, int position) {


        this.adapter = adapter;
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ((ListView) parent).performItemClick(v, position, 0);
    }
}
