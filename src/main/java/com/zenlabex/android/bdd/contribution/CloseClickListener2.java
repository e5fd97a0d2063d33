/*
 * Closes the notification-effect settings screen by finishing SettingNotificationEffectActivity
 * whenever the view it is attached to is clicked.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {

    final SettingNotificationEffectActivity activity;

    CloseClickListener2(SettingNotificationEffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
