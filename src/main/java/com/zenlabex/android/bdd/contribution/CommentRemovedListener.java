/*
 * Reacts to the outcome of a message post on the direct message screen. Success does nothing. A
 * failure removes the first comment whose greeting equals the failed message's unique code and
 * redraws the list.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.MemberProfile;

class CommentRemovedListener implements MessagePostListener {

    final DirectMessageActivity activity;

    CommentRemovedListener(DirectMessageActivity activity){
        this.activity = activity;
    }

    @Override
    public void onMessagePosted(String messageUniqueCode) {
        // 何もしない
    }

    @Override
    public void onMessagePostFailed(String messageUniqueCode, String errorCode) {
        for (int i = 0; i < activity.commentAdapter.getCount(); i++) {
            MemberProfile item = (MemberProfile) activity.commentAdapter.getItem(i);

            if (messageUniqueCode.equals(item.getGreeting())) {
                // 削除する
                activity.commentAdapter.remove(item);
                break;
            }
        }
        // The list is redrawn even when no row matched, so it refreshes on every failure.
        activity.commentAdapter.notifyDataSetChanged();
        activity.commentListView.invalidateViews();
    }
}
