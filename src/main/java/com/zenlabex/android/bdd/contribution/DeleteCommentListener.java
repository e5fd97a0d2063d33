/*
 * Dialog listener bound to one comment. Choosing the first list item (which == 0) calls
 * confirmRemoveComment for that comment, and any other choice does nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.StatusRecord;

// 投稿コメントを削除の処理を行う。（イベントリスナー）
class DeleteCommentListener implements DialogInterface.OnClickListener {
    final CommentActivity activity;
    private final StatusRecord comment;

    DeleteCommentListener(CommentActivity context, StatusRecord comment) {
        this.activity = context;
        this.comment = comment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // List dialogs pass the item index, while buttons pass negative constants such as
            // BUTTON_POSITIVE (-1), so every button lands in default.
            case 0:
                activity.confirmRemoveComment(comment);
                break;
            default:
                break;
        }
    }
}
