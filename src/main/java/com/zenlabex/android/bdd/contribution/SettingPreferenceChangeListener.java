package com.zenlabex.android.bdd.contribution;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * Preference change handler that logs a checkbox preference's key and checked state at error
 * level, and always accepts the change.
 */
class SettingPreferenceChangeListener implements Preference.OnPreferenceChangeListener {

    final SettingActivity activity;

    SettingPreferenceChangeListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // isChecked still reports the state before this change, because the new value arrives in
        // the unused Object argument.
        boolean checked = ((CheckBoxPreference)preference).isChecked();
        ZonLogger.logError("SettingActivity", preference.getKey() + ":" + checked);
        return true;
    }
}
