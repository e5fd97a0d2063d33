/*
 * Click listener that forwards a tap on the login screen's secondary button to the activity's
 * openAccountRegister method.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class LoginSecondaryClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginSecondaryClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.openAccountRegister();
    }

}
