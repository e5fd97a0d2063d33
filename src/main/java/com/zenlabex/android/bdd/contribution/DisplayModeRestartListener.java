/*
 * Once the dialog it watches is dismissed, restarts at DispatchActivity, clearing any activities
 * above an existing DispatchActivity in the task, and then closes the display mode settings
 * screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.Intent;

class DisplayModeRestartListener implements DialogInterface.OnDismissListener {
    final SettingMainDisplayModeActivity activity;

    DisplayModeRestartListener(SettingMainDisplayModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Intent intent = new Intent(activity, DispatchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
