package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * On cancel, dismisses the activity's connect dialog if one is currently set.
 */
class GroupListConfirmCancelListener implements DialogInterface.OnCancelListener {
    final GroupListActivity activity;

    GroupListConfirmCancelListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.connectDialog != null) {
            activity.connectDialog.dismiss();
        }
    }
}
