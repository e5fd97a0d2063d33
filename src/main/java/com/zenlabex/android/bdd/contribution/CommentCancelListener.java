/*
 * Turns a user cancel of the comment screen's progress dialog into a flag on the
 * CommentRequestCallback that created this listener.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * 進捗ダイアログのキャンセルリスナ。
 * <p>
 * コールバックのキャンセルフラグを切り替えます。
 */
class CommentCancelListener implements DialogInterface.OnCancelListener {

    /**
     * このオブジェクトを管理しているコールバック。
     */
    final CommentRequestCallback owner;

    /**
     * コンストラクタ
     *
     * @param owner このオブジェクトを管理しているコールバック
     */
    CommentCancelListener(CommentRequestCallback owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // While this is set, the owner's onTransfer returns false; the owner's onRequest clears it
        // again before each new request.
        owner.cancelled = true;
    }
}
