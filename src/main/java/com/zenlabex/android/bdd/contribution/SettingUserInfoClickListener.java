/*
 * Preference click handler that starts the API client's getDisplayCompany request with the
 * settings activity's handler and reports the click as handled.
 */
package com.zenlabex.android.bdd.contribution;

import android.preference.Preference;

class SettingUserInfoClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingUserInfoClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.apiClient.getDisplayCompany(activity.handler);

        return true;
    }
}
