/*
 * Click listener for the login submit button; it calls attemptLogin, which the retry dialog
 * listener also calls.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class LoginSubmitClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginSubmitClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.attemptLogin();
    }

}
