/*
 * Handles the result of each pending-comment upload started by CommentSender.sendPending and
 * chains the next one. It reads and writes the owner's running, cancelled and listener fields.
 * Codes 700 and 19 leave the activity for the update or login screen. A completed post records the
 * server's message id and update date against the comment's unique code. A ZON_ERROR shows an
 * alert and drops the temporary comment. Both outcomes then send the next pending comment, while
 * any other state ends the chain with running false.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;

/**
 * 投稿レスポンスのハンドラ。
 */
class PostResponseHandler extends RequestInterceptor {

    /**
     * このオブジェクトのオーナー。
     */
    final CommentSender owner;

    /**
     * コンストラクタ。
     *
     * @param owner オーナー
     */
    PostResponseHandler(CommentSender owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRequest(ZonRequest info) {
        // Marks the sender busy for the whole request, so a start() call during the upload does
        // nothing.
        owner.running = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResponse(ZonRequest info, ZonResponse response) {

        // As on the comment screen, 700 leads to the update-required screen for any endpoint and
        // ends the activity.
        if (response.getErrorCode() == 700) {

            JSONObject json = response.getJson();
            String message = null;
            String url = null;
            try {
                // optString with a null fallback gives null when "message" is absent.
                message = json.optString("message", null);
                url = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // アップデート画面に遷移
            SplashActivity.launchUpdateRequired(owner.activity, message, url);
            owner.activity.finishWithSuccess();

        } else if (response.getErrorCode() == 19) {

            // ログイン画面に遷移
            SplashActivity.launchLogin(owner.activity, true);
            // Code 19 opens the login screen and finishes the activity without sending further
            // comments.
            owner.activity.finishWithSuccess();

        } else {

            JSONObject json = response.getJson();
            // Only post-message responses are handled; responses from other endpoints change
            // nothing here.
            if (info.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_MESSAGE) {

                if (response.isCompleted()) {

                    // 送信結果をDBに反映
                    DataManager db = new DataManager(owner.activity);
                    try {
                        JSONObject data = json.getJSONObject("data");
                        String parentId = null;
                        if (!data.isNull("parent_id")) {
                            parentId = data.getString("parent_id");
                        }
                        // Without a parent_id the fields are read straight from "data". With one,
                        // "data.message" is an array of comments, each updated in turn.
                        if (parentId == null) {
                            String updateDate = null;
                            if (!data.isNull("update_date")) {
                                updateDate = data.getString("update_date");
                            }
                            String messageId = null;
                            if (!data.isNull("message_id")) {
                                messageId = data.getString("message_id");
                            }
                            String uniqueCode = null;
                            if (!data.isNull("unique_code")) {
                                uniqueCode = data.getString("unique_code");
                            }
                                // The stored comment found by its unique code gets the server's
                                // message id and update date.
                                db.updateCommentDate(uniqueCode, messageId, updateDate);
                            // In this form the listener is told about the saved comment whenever a
                            // listener is set.
                            if (owner.listener != null) {
                                owner.listener.onCommentSaved(uniqueCode, messageId);
                            }
                        } else {
                            JSONArray array = data.getJSONArray("message");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject commentObject = array.getJSONObject(i);
                                String messageId = null;
                                if (!commentObject.isNull("message_id")) {
                                    messageId = commentObject.getString("message_id");
                                }
                                String updateDate = null;
                                if (!commentObject.isNull("update_date")) {
                                    updateDate = commentObject.getString("update_date");
                                }
                                String uniqueCode = null;
                                if (!commentObject.isNull("unique_code")) {
                                    uniqueCode = commentObject.getString("unique_code");
                                }
                                db.updateCommentDate(uniqueCode, messageId, updateDate);
                                // Every entry's date is updated, but only the entry whose
                                // unique_code equals the request's own "unique_code" parameter is
                                // reported. With 3 entries and request code X, only the one
                                // carrying X calls onCommentSaved.
                                if (uniqueCode != null
                                        && uniqueCode.equals(info.getParam("unique_code"))
                                        && owner.listener != null) {
                                    owner.listener.onCommentSaved(uniqueCode, messageId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged; the chain still moves on to the next
                        // pending comment below.
                        e.printStackTrace();
                    }

                    // 次を送信する
                    if (!owner.sendPending()) {
                        // With nothing left to send, the sender returns to idle so a later start()
                        // can begin again.
                        owner.running = false;
                    }

                } else if (response.getState() == ResponseState.ZON_ERROR) {

                    // 通信失敗を表示
                    String message = owner.activity.getString(
                            R.string.dialog_message_post_message_failure) + response.getMessage();
                    // The alert text is the fixed failure string followed directly by the server's
                    // message.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(owner.activity);
                    dialog.setTitle(R.string.dialog_title_error);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(android.R.string.ok, null);
                    dialog.show();

                    // 通信が失敗したので無効にする
                    String uniqueCode = info.getParam("unique_code");
                    // Group and parent ids come from the request parameters, so the recount covers
                    // the thread the failed comment belonged to.
                    String groupId = info.getParam("group_id");
                    String parentId = info.getParam("parent_id");
                    DataManager db = new DataManager(owner.activity);
                    // The temporary comment is removed and the parent's stored count recomputed
                    // from what remains.
                    db.deleteTemporaryComment(uniqueCode);
                    db.updateCommentCount(parentId,
                            db.getComments(groupId, parentId).size());
                    // The listener learns which unique code was dropped.
                    if (owner.listener != null) {
                        owner.listener.onCommentDeleted(uniqueCode);
                    }

                    // 次を送信する
                    if (!owner.sendPending()) {
                        // The chain continues after a server rejection, so one failed comment does
                        // not block the ones after it.
                        owner.running = false;
                    }
                } else {

                    // 次を送信せず終了する
                    owner.running = false;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Returns false once CommentSender.stop() has set cancelled, and true otherwise.
        return !owner.cancelled;
    }
}
