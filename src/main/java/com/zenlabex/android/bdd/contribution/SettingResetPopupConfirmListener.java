package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Yes handler that removes four keys ending in no_confirm from default shared preferences.
 */
class SettingResetPopupConfirmListener implements DialogInterface.OnClickListener {

    final SettingResetPopupClickListener owner;

    SettingResetPopupConfirmListener(SettingResetPopupClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(owner.activity.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.remove("phone_use_no_confirm");
        editor.remove("image_expire_no_confirm");
        editor.remove("group_list_no_confirm");
        editor.remove("status_post_no_confirm");
        // commit writes synchronously on the calling thread, and its boolean result is ignored;
        // removing a key that is already absent changes nothing.
        editor.commit();
    }
}
