/*
 * Preference click handler that opens SettingMainDisplayModeActivity and passes the activity's
 * displayModes under the extra key main_display_mode_list.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.preference.Preference;

class SettingDisplayModeClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingDisplayModeClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(activity, SettingMainDisplayModeActivity.class);
        intent.putExtra("main_display_mode_list", activity.displayModes);
        // Request code 0 sets this result apart from the other settings screens, which use 999.
        activity.startActivityForResult(intent, 0);

        return true;
    }
}
