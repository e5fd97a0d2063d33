/*
 * Click handler for the password change screen's cancel control: it finishes the activity without
 * setting a result here.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class PasswordChangeCancelListener implements View.OnClickListener {
    final PasswordChangeActivity activity;

    PasswordChangeCancelListener(PasswordChangeActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
