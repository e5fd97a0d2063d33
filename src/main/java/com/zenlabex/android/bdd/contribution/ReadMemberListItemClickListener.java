/*
 * List item click handler that passes the clicked row position to the activity's openMemberStatus;
 * the view and row id arguments are ignored.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class ReadMemberListItemClickListener implements AdapterView.OnItemClickListener {

    final ReadMemberListActivity activity;

    ReadMemberListItemClickListener(ReadMemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.openMemberStatus(i);
    }
}
