/*
 * Preference click handler that asks for confirmation before resetting data, with Yes and No
 * buttons; Yes runs SettingResetDataConfirmListener, and No only closes the dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.preference.Preference;

class SettingResetDataClickListener implements Preference.OnPreferenceClickListener {


    final SettingActivity activity;

    SettingResetDataClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_confirm);
        builder.setMessage(R.string.dialog_message_confirm_reset_data);
        builder.setPositiveButton(android.R.string.yes, new SettingResetDataConfirmListener(this));
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
        // True marks the click as handled.
        return true;
    }
}
