/*
 * Preference click handler that shows a Yes/No confirmation dialog using the reset_popup title and
 * message strings; Yes runs SettingResetPopupConfirmListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.preference.Preference;

class SettingResetPopupClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingResetPopupClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_title_reset_popup);
        builder.setMessage(R.string.dialog_message_confirm_reset_popup);
        // The confirm listener reaches the settings activity through this listener's activity
        // field.
        builder.setPositiveButton(android.R.string.yes, new SettingResetPopupConfirmListener(this));
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
        return true;
    }
}
