/*
 * Marks the owning MainDisplayModeCallback as cancelled when its progress dialog is cancelled, so
 * that callback's onTransfer then returns false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final MainDisplayModeCallback owner;

    DialogCancelListener(MainDisplayModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.cancelled = true;
    }
}
