/*
 * Sends a click on the view it is attached to straight to the activity's validateAndRegister; the
 * clicked view itself is not passed on.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class AccountRegisterClickListener implements View.OnClickListener {
    final AccountRegisterActivity activity;

    AccountRegisterClickListener(AccountRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.validateAndRegister();
    }
}
