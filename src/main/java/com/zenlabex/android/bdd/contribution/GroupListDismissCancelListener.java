package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * When this dialog is cancelled, the connect dialog is cancelled rather than dismissed.
 */
class GroupListDismissCancelListener implements DialogInterface.OnCancelListener {
    final GroupListActivity activity;

    GroupListDismissCancelListener(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.connectDialog != null) {
            activity.connectDialog.cancel();
        }
    }

}
