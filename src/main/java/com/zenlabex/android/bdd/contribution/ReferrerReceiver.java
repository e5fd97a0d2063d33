/*
 * Stores the "referrer" extra of an incoming broadcast under referrer_group_id in default shared
 * preferences, but only when its length equals the max_length_group_id integer resource. Any other
 * value is only logged.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 受信した referrer を拾いだす。
        String referrer = intent.getStringExtra("referrer");
        ZonLogger.logDebug("[REFERRER]", referrer);
        int length =
                context.getResources().getInteger(R.integer.max_length_group_id);
        // A null referrer, or one even a single character shorter or longer than the group id
        // length, is dropped.
        if (referrer != null && referrer.length() == length) {
            // 共有プリファランスに保存する。
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("referrer_group_id", referrer);
            // commit writes synchronously before onReceive returns.
            editor.commit();
        }
    }

}
