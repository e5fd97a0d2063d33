/*
 * Click handler for the profile register screen's cancel control: it finishes the activity without
 * setting a result here.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ProfileRegisterCancelListener implements View.OnClickListener {
    final ProfileRegisterActivity activity;

    ProfileRegisterCancelListener(ProfileRegisterActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
