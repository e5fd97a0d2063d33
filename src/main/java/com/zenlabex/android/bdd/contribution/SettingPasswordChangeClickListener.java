/*
 * Preference click handler that opens PasswordChangeActivity for a result and passes it the user
 * id stored in default shared preferences.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

class SettingPasswordChangeClickListener implements Preference.OnPreferenceClickListener {

    final SettingActivity activity;

    SettingPasswordChangeClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // An unset user_id is passed on as an empty string, never null.
        String userId = prefs.getString("user_id", "");

        Intent intent = new Intent(activity, PasswordChangeActivity.class);
        intent.putExtra("user_id", userId);
        activity.startActivityForResult(intent, 999);
        return true;
    }
}
