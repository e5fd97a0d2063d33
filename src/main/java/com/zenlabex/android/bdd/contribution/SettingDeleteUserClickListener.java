/*
 * Preference click handler that asks for confirmation of account deletion in an alert dialog; OK
 * hands off to SettingDeleteUserConfirmListener, and Cancel only closes the dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.preference.Preference;

class SettingDeleteUserClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingDeleteUserClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.dialog_title_delete_user);
        builder.setMessage(R.string.dialog_message_confirm_delete_user);
        builder.setPositiveButton(android.R.string.ok, new SettingDeleteUserConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
