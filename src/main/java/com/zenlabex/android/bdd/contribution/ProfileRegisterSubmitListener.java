/*
 * Click handler that passes every click on its view to ProfileRegisterActivity's
 * validateAndRegister method and holds no other state.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ProfileRegisterSubmitListener implements View.OnClickListener {
    final ProfileRegisterActivity activity;

    ProfileRegisterSubmitListener(ProfileRegisterActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.validateAndRegister();
    }
}
