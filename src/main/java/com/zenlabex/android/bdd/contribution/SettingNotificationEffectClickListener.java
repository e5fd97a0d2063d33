/*
 * Preference click handler that opens SettingNotificationEffectActivity for a result with request
 * code 999, the same code the password, profile and question screens use, so the code alone does
 * not show which screen returned.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.preference.Preference;

class SettingNotificationEffectClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingNotificationEffectClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(activity, SettingNotificationEffectActivity.class);
        activity.startActivityForResult(intent, 999);

        return true;
    }
}
