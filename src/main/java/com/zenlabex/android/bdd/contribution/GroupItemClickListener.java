package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Offers to leave the group at the row position captured at construction. The position does not
 * follow later changes to the row.
 */
class GroupItemClickListener implements View.OnClickListener {
    final GroupListAdapter owner;
    private final int position;

    /**
     * コンストラクタ
     */
    GroupItemClickListener(GroupListAdapter owner,
            int position) {
        this.owner = owner;
        this.position = position;
    }
    
    @Override
    public void onClick(View v) {
        owner.activity.showLeaveGroupDialog(position);
    }
}
