/*
 * Comment result callback for the main screen: a deleted comment refreshes the list, while a saved
 * comment triggers nothing.
 */
package com.zenlabex.android.bdd.contribution;

/**
 * セーブ、削除のリスナー
 *
 */
class MainActionCallback implements CommentResultListener {

    final MainActivity activity;

    MainActionCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onCommentSaved(String statusId, String commentId) {
    }

    public void onCommentDeleted(String statusId) {
        activity.refreshList();
    }
}
