/*
 * Preference click handler that asks for logout confirmation in an alert dialog; OK goes to
 * SettingLogoutConfirmListener, and Cancel only closes the dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.preference.Preference;

class SettingLogoutClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingLogoutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.dialog_title_confirm);
        builder.setMessage(R.string.dialog_message_confirm_logout);
        // The confirm listener receives this listener and reaches the activity through its
        // activity field.
        builder.setPositiveButton(android.R.string.ok, new SettingLogoutConfirmListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();

        return true;
    }
}
