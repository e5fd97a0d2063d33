package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.data.DisplayModeItem;

class DisplayModeApplyListener implements View.OnClickListener {
    final SettingMainDisplayModeActivity activity;

    DisplayModeApplyListener(SettingMainDisplayModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        DisplayModeItem item = (DisplayModeItem) activity.modes.get(activity.currentIndex);
        // A selected mode with status 0 leaves the current group. Any other status calls
        // changeDisplayMode with "0". Both report to modeListener.
        if (item.status == 0) {
            activity.apiClient.leaveGroup(activity.currentGroupId, null, null, activity.modeListener);
        } else {
            activity.apiClient.changeDisplayMode(activity.currentGroupId, "0", null, null, activity.modeListener);
        }
    }
}
