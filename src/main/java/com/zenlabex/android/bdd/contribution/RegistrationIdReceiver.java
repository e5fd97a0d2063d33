/*
 * Broadcast receiver that reads the registration_id extra from the intent and continues login by
 * calling requestLogin with the activity's stored userId and password.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RegistrationIdReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    RegistrationIdReceiver(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String gcmRegistrationID = intent.getStringExtra("registration_id");
        this.activity.requestLogin(this.activity.userId, this.activity.password, gcmRegistrationID);
    }
}
