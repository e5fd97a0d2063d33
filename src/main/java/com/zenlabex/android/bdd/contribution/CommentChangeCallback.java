/*
 * Handles a string-pair result for the direct message screen by clearing the pictures tied to the
 * local id, then refreshing the comment list once if any row's status equals that id.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.MemberProfile;

class CommentChangeCallback extends StringPairCallback {
    final DirectMessageActivity activity;

    CommentChangeCallback(DirectMessageActivity directMessageActivity) {
        activity = directMessageActivity;
    }

    @Override
    protected void onResult(String localId, String messageId) {
        activity.cleanupPictures(localId);

        for (int i = 0; i < activity.commentAdapter.getCount(); i++) {
            MemberProfile item = (MemberProfile) activity.commentAdapter.getItem(i);

            if (localId.equals(item.getStatus())) {
                activity.commentAdapter.notifyDataSetChanged();
                activity.commentListView.invalidateViews();
                // One match is enough, because a single refresh redraws every row.
                break;
            }
        }
    }
}
