/*
 * Preference click handler that opens ProfileRegisterActivity in edit mode, with the boolean extra
 * edit set to true, for a result with request code 999.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.preference.Preference;

class SettingProfileEditClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingProfileEditClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        Intent intent = new Intent(activity, ProfileRegisterActivity.class);
        intent.putExtra("edit", true);
        activity.startActivityForResult(intent, 999);

        return true;
    }
}
