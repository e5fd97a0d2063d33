package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * On a button press, dismisses the activity's connect dialog. Does nothing if it is null.
 */
class GroupListConfirmClickListener implements DialogInterface.OnClickListener {
    final GroupListActivity activity;

    GroupListConfirmClickListener(GroupListActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.connectDialog != null) {
            activity.connectDialog.dismiss();
        }
    }
}
