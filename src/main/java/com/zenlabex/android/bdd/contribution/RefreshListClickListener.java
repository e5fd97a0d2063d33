/*
 * Dialog button handler that deletes a message from the direct message screen. When the message
 * still has a local unique code, it is deleted from the local store and the list is rebuilt from
 * stored data. Otherwise, the id in label is handed to the activity's removeMessage.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.DataManager;

import java.util.ArrayList;

class RefreshListClickListener implements DialogInterface.OnClickListener {
    final DirectMessageActivity activity;

    /**
     * メッセージのユニークコード
     */
    private final String text;

    /**
     * データストア
     */
    private final DataManager store;

    /**
     * 送信済みメッセージのID（サーバーで削除する）
     */
    private final String label;

    /**
     * コンストラクタ
     */
    RefreshListClickListener(DirectMessageActivity directMessageActivity, String text, DataManager store, String label) {
        this.activity = directMessageActivity;
        this.text = text;
        this.store = store;
        this.label = label;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A null or empty unique code marks a sent message, so the label (its message id) is removed
        // on the server instead.
        if (text != null && text.length() > 0) {
            store.deleteMessageByUniqueCode(text);
            // The list is rebuilt from the store rather than by removing one row. lastMessageId is
            // recomputed because the deleted row may have been the last one.
            ArrayList comments = store.getMessages(activity.targetMemberId);
            activity.lastMessageId = store.getLastMessageId(activity.targetMemberId);
            activity.refreshList(comments);
            if (comments.size() > 0) {
                // Scrolls to the last row only when messages remain, which avoids scrolling to
                // position -1 on an empty list.
                activity.commentListView.setSelection(activity.commentAdapter.getCount() - 1);
            }

            activity.updateMessageState();
        } else {

            activity.removeMessage(label);
        }
    }
}
