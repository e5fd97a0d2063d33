/*
 * OK handler for the logout dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class SettingLogoutConfirmListener implements DialogInterface.OnClickListener {

    final SettingLogoutClickListener owner;

    SettingLogoutConfirmListener(SettingLogoutClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Mode 2 is stored before posting empty notification info; reset-data sends the same post
        // with mode 4, so this value is what tells the two apart.
        owner.activity.displayMode = 2;
        owner.activity.apiClient.postNotificationInfo("", owner.activity.handler);
    }
}
