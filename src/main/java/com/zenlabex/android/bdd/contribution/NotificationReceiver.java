/*
 * Reacts to notification broadcasts for the main screen by their numeric type: while the screen is
 * visible, types 1, 2, 4 and 6 reload the timeline or messages and type 5 shows the received-info
 * popup, while type 3 updates direct message members whether or not the screen is visible.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

class NotificationReceiver extends BroadcastReceiver {
    final MainActivity activity;

    NotificationReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String memberId = intent.getStringExtra("member_id");
        ZonLogger.logError("MainActivity", "notification:" + type + "," + memberId);
        // The type extra must be a decimal string; Integer.valueOf throws for null or any other
        // text.
        int notifyType = Integer.valueOf(type);
        if (activity.visible) {
            // 表示中の場合はリフレッシュ
            switch (notifyType) {
                case 1:
                case 2:
                case 4:
                case 6:
                    // Mode 0 reloads the timeline for the current group and breaks early; other
                    // modes reload the messages instead.
                    if (activity.displayMode == 0) {
                        activity.loadTimeline(activity.groupId, false);
                        break;
                    }
                    activity.reloadMessages(null, true, false);
                    break;
                case 5:
                    // 通知の更新
                    activity.showReceiveInfoPopup();
                    break;
                default:
                    break;
            }
        }

        switch (notifyType) {
            case 3:
                if (activity.directMessageMemberUpdater != null) {
                    activity.directMessageMemberUpdater.update();
                }
                break;
            default:
                break;
        }
    }
}
