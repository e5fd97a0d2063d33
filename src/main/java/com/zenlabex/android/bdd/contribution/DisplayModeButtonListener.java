/*
 * On the button tap, calls confirmDiscard when hasChanges reports a change, and otherwise closes
 * the display mode settings screen directly.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class DisplayModeButtonListener implements View.OnClickListener {
    final SettingMainDisplayModeActivity activity;

    DisplayModeButtonListener(SettingMainDisplayModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.hasChanges())
            activity.confirmDiscard();
        else
            activity.finish();
    }
}
