package com.zenlabex.android.bdd.contribution;

/**
 * コメント送信結果リスナ。
 * <p>
 * コメント送信用オブジェクト（{@link CommentSender}）から呼び出されます。
 */
public interface CommentResultListener {

    /**
     * コメントの送信が完了した場合に呼び出されます。
     *
     * @param uniqueCode コメントを一意に区別するコード
     * @param commentId  コメントID
     */
    void onCommentSaved(String uniqueCode, String commentId);

    /**
     * コメントの送信に失敗し、コメントが削除された場合に呼び出されます。
     *
     * @param uniqueCode コメントを一意に区別するコード
     */
    void onCommentDeleted(String uniqueCode);
}
