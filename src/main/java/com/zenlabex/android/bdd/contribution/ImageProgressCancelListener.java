/*
 * When the progress dialog is cancelled, sets the owning callback's cancelled flag, which that
 * callback's onTransfer reads to decide whether the transfer goes on.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ImageProgressCancelListener implements DialogInterface.OnCancelListener {

    final ImageViewTaskCallback owner;

    ImageProgressCancelListener(ImageViewTaskCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.owner.cancelled = true;
    }
}
