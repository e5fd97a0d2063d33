/*
 * Sets the owning SettingActivityCallback's cancelled flag when its progress dialog is cancelled,
 * which makes that callback's onTransfer return false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class SettingCancelListener implements DialogInterface.OnCancelListener {
    final SettingActivityCallback owner;

    SettingCancelListener(SettingActivityCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.cancelled = true;
    }
}
