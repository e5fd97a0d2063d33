/*
 * Yes handler for the reset-data dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class SettingResetDataConfirmListener implements DialogInterface.OnClickListener {

    final SettingResetDataClickListener owner;

    SettingResetDataConfirmListener(SettingResetDataClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Mode 4 sets this apart from logout, which sends the same empty notification post with
        // mode 2.
        owner.activity.displayMode = 4;
        owner.activity.apiClient.postNotificationInfo("", owner.activity.handler);
    }
}
