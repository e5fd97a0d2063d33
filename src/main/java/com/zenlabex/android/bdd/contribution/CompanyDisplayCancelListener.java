/*
 * Marks the owning CompanyDisplayCallback as cancelled when its progress dialog is cancelled, so
 * that callback's onTransfer starts returning false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class CompanyDisplayCancelListener implements DialogInterface.OnCancelListener {
    final CompanyDisplayCallback owner;

    CompanyDisplayCancelListener(CompanyDisplayCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelled = true;
    }
}
