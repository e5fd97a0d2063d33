/*
 * Sets the account register callback's cancelled flag when the dialog this listener is attached to
 * is cancelled.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class TaskCancelListener implements DialogInterface.OnCancelListener {
    final AccountRegisterCallback owner;

    TaskCancelListener(AccountRegisterCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.owner.cancelled = true;
    }
}
