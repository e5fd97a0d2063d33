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
        int notifyType = Integer.valueOf(type);
        if (activity.active) {
            // 表示中の場合はリフレッシュ
            switch (notifyType) {
                case 1:
                case 2:
                case 4:
                case 6:
                    if (activity.viewMode == 0) {
                        activity.loadGroup(activity.groupId, false);
                        break;
                    }
                    activity.loadTimeline(null, true, false);
                    break;
                case 5:
                    // 通知の更新
                    activity.refreshNotifications();
                    break;
                default:
                    break;
            }
        }

        switch (notifyType) {
            case 3:
                if (activity.pendingNotifier != null) {
                    activity.pendingNotifier.handle();
                }
                break;
            default:
                break;
        }
    }
}
