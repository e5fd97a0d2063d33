/*
 * Broadcast receiver that refreshes the direct message screen when a type "3" notification arrives
 * for the member being viewed while the screen is resumed. It reloads the stored messages, scrolls
 * to the last row and marks the conversation read. It then asks for more messages starting from
 * the last stored message id.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import java.util.ArrayList;

class DirectMessageReceiver extends BroadcastReceiver {
    final DirectMessageActivity activity;

    DirectMessageReceiver(DirectMessageActivity directMessageActivity) {
        this.activity = directMessageActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        String memberId = intent.getStringExtra("member_id");
        ZonLogger.logError("DirectMessageActivity", "notification:" + type + "," + memberId);
        // The member check fails when the broadcast carries no member id, because equals(null)
        // returns false.
        if (activity.resumed && type.equals("3")
                && activity.targetMemberId.equals(memberId)) {
            DataManager dataManager = new DataManager(activity);
            ArrayList comments = dataManager.getMessages(activity.targetMemberId);
            // With no stored messages, nothing is refreshed, nothing is marked read and no load is
            // requested.
            if (comments.size() > 0) {
                activity.lastMessageId = dataManager.getLastMessageId(activity.targetMemberId);
                activity.refreshList(comments);
                // Scrolls to the newest row, whose index is count − 1; for example, 12 rows give
                // position 11.
                activity.commentListView.setSelection(activity.commentAdapter.getCount() - 1);
                dataManager.updateDirectMessageRead(activity.targetMemberId);

                // Continues loading from the last stored message id, passing 50 as in the other
                // load calls on this screen.
                activity.loadMessages(activity.lastMessageId, null, 50);
            }
        }
    }
}
