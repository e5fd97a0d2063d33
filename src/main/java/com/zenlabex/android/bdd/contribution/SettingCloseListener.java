/*
 * Click handler that closes the settings screen by finishing SettingActivity.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class SettingCloseListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingCloseListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
