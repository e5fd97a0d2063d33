/*
 * Handles a choice in the comment action dialog on the direct message screen. Choice 0 asks the
 * activity to confirm removal of the bound comment, and any other choice does nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.MemberProfile;

class DeleteCommentClickListener implements DialogInterface.OnClickListener {
    final DirectMessageActivity activity;

    /**
     * 対象のメッセージ
     */
    private final MemberProfile comment;

    /**
     * コンストラクタ
     *
     * @param comment 対象のメッセージ
     */
    DeleteCommentClickListener(DirectMessageActivity directMessageActivity, MemberProfile comment) {
        this.activity = directMessageActivity;
        // The comment is fixed at construction, so each dialog needs its own listener.
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        switch (i) {
            case 0 : {
                // 削除
                activity.confirmRemove(comment);
                break;
            }
            default:
                break;
        }
    }
}
