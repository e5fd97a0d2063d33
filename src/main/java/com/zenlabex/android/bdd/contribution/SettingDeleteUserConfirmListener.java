/*
 * OK handler for the delete-account dialog; it calls deleteMember on the settings activity's API
 * client, passing the activity's handler.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class SettingDeleteUserConfirmListener implements DialogInterface.OnClickListener {

    final SettingDeleteUserClickListener owner;

    SettingDeleteUserConfirmListener(SettingDeleteUserClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.activity.apiClient.deleteMember(owner.activity.handler);
    }
}
