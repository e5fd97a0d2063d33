/*
 * Click handler that passes every click on its view to PasswordChangeActivity's validateAndSubmit
 * method and holds no state beyond the activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class PasswordChangeSubmitListener implements View.OnClickListener {
    final PasswordChangeActivity activity;

    PasswordChangeSubmitListener(PasswordChangeActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.validateAndSubmit();
    }
}
