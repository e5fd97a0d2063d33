/*
 * Sets the owning notice callback's cancelled flag when the progress dialog is cancelled, which
 * makes that callback's onTransfer return false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class NoticeProgressCancelListener implements DialogInterface.OnCancelListener {

    final NoticeListTaskCallback owner;

    NoticeProgressCancelListener(NoticeListTaskCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.owner.cancelled = true;
    }
}
