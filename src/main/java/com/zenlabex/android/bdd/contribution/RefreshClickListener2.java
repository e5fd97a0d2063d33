package com.zenlabex.android.bdd.contribution;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {
    final MainActivity activity;

    RefreshClickListener2(MainActivity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        if (!activity.chattyView.isVisible() && !activity.chattyView.isAnimating()) {
            if (activity.groupId.equals(activity.chattyView.getGroupId())) {
                activity.showDialog(1);
            }
            activity.chattyView.hide();
            activity.updater.refresh();
        }
    }
}
