/*
 * When its dialog is dismissed, starts DispatchActivity with the clear-top and new-task flags, so
 * activities above an existing DispatchActivity are removed, and finishes the display mode
 * settings screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.Intent;

class DisplayModeRestartListener2 implements DialogInterface.OnDismissListener {
    final SettingMainDisplayModeActivity activity;

    DisplayModeRestartListener2(SettingMainDisplayModeActivity activity) {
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
