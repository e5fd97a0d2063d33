/*
 * Routes a menu choice by position: 0 opens settings, 1 information, 2 the guide, and 3 only sets
 * otherMenuVisible, a flag RefreshAndOpenDismissListener reads to call confirmLogout. Any other
 * position does nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/** メニュー選択 */
class MenuChoiceListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MenuChoiceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            activity.openSettings();
            break;
        case 1:
            activity.openInformation();
            break;
        case 2:
            activity.openGuide();
            break;
        case 3:
            activity.otherMenuVisible = true;
            break;
        default:
            break;
        }
    }
}
