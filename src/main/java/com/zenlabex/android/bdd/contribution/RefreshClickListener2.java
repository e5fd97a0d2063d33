/*
 * On click, when the status view is expanded and not scrolling, shows the activity's dialog with
 * ID 1 if the view belongs to the current group, then collapses the view and stops the character
 * manager.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {
    final MainActivity activity;

    RefreshClickListener2(MainActivity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        if (!activity.statusView.isCollapsed() && !activity.statusView.isScrolling()) {
            if (activity.groupId.equals(activity.statusView.getGroupId())) {
                activity.showDialog(1);
            }
            activity.statusView.collapse();
            activity.chattyCharacterManager.stop();
        }
    }
}
