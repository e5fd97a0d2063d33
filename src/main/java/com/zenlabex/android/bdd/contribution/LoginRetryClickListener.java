/*
 * Dialog button listener that retries login by calling the activity's attemptLogin, the same entry
 * point the submit button uses.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class LoginRetryClickListener implements DialogInterface.OnClickListener {

    final LoginActivity activity;

    LoginRetryClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.attemptLogin();
    }

}
