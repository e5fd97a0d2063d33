/*
 * Sets the upload callback's cancelled flag when the progress dialog is canceled, which makes that
 * callback's onTransfer return false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class UploadCancelListener implements DialogInterface.OnCancelListener {
    final ContributionUploadCallback uploadTask;

    UploadCancelListener(ContributionUploadCallback uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        uploadTask.cancelled = true;
    }

}
