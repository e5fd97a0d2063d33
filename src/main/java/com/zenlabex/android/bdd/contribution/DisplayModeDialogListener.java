/*
 * Finishes the display mode settings screen when any button of its dialog is clicked; the which
 * argument is not consulted.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class DisplayModeDialogListener implements DialogInterface.OnClickListener {
    final SettingMainDisplayModeActivity activity;

    DisplayModeDialogListener(SettingMainDisplayModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
