/*
 * Dialog button handler that calls requestGroupInfo with the id of the group captured at
 * construction; the which argument is not checked.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.UserAccount;

class GroupListDeleteClickListener implements DialogInterface.OnClickListener {
    final GroupListActivity activity;
    private final UserAccount item;

    GroupListDeleteClickListener(GroupListActivity activity, UserAccount item) {
        this.activity = activity;
        this.item = item;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.requestGroupInfo(item.getId());
    }
}
