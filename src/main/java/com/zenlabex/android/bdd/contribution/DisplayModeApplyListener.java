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
        // Mode 0 (status list) loads the current group's member list, any other mode loads its
        // member timeline with get_count "0". Both report to modeListener.
        if (item.id == 0) {
            activity.apiClient.getGroupMemberList(activity.currentGroupId, null, null, activity.modeListener);
        } else {
            activity.apiClient.getGroupMemberTimeline(activity.currentGroupId, "0", null, null, activity.modeListener);
        }
    }
}
