/*
 * Routes list item taps by the activity's editMode: openGroup in edit mode, handleItemClick
 * otherwise. The row edit button's performItemClick also arrives here.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class GroupListItemClickListener implements AdapterView.OnItemClickListener {
    final GroupListActivity activity;

    GroupListItemClickListener(GroupListActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {

        if (activity.editMode) {
            activity.openGroup(position);
        } else {
            activity.handleItemClick(position);
        }
    }
}
