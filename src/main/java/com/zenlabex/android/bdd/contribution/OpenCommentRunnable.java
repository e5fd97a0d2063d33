/*
 * Opens CommentActivity for one timeline message, copying the record's fields into intent extras
 * along with the current groupId. It starts the screen for result under request code 1 and sets
 * skipNextRefresh only after the start call.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;

/** コメント画面起動 */
class OpenCommentRunnable implements Runnable {
    final MainActivity activity;
    private final DocumentRecord member;

    OpenCommentRunnable(MainActivity activity, DocumentRecord member) {
        this.activity = activity;
        this.member = member;
    }

    @Override
    public void run() {
        // コメントを表示
        Intent intent = new Intent(activity, CommentActivity.class);
        // The record's url is sent as parent_id, matching how MemberLoadCallback compares a
        // record's url with a message's parent id.
        intent.putExtra("parent_id", member.getUrl());
        intent.putExtra("member_id", member.getKey());
        intent.putExtra("group_id", activity.groupId);
        intent.putExtra("name", member.getValue());
        intent.putExtra("status_id", member.getCode());
        intent.putExtra("message", member.getName());
        intent.putExtra("image_id", member.getPhone());
        intent.putExtra("date", member.getUpdatedAt());
        intent.putExtra("company_user", member.getActive());
        activity.startActivityForResult(intent, 1);
        activity.skipNextRefresh = true;
    }
}
