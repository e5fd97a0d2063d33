package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * Marks the owning callback as cancelled when the progress dialog is cancelled.
 */
class GroupJoinCancelListener implements DialogInterface.OnCancelListener {
    final GroupJoinCallback owner;

    GroupJoinCancelListener(GroupJoinCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelled = true;
    }
}
