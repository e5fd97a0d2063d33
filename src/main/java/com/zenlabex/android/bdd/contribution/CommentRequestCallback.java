/*
 * Drives the comment screen's network traffic. onRequest shows a spinner dialog for post and
 * remove requests, onResponse routes each result, and onTransfer reports whether the user
 * cancelled. It shares progressDialog, groupId, parentId and userId with CommentActivity, and its
 * cancelled flag with CommentCancelListener. Update-required and login responses leave the screen.
 * Otherwise the endpoint decides the work: a post inserts the new comment locally, the two list
 * endpoints replace the stored comments for the parent with the server's, and a removal deletes
 * one locally. Successful branches reload comments from DataManager, display them and return
 * parent_id and num_of_comments as the activity result.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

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
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * コメント投稿画面における通信のコールバック。
 * <p>
 * 通信の完了を待って画面の更新を行います。ダイアログのキャンセルにも対応しています。
 */
class CommentRequestCallback extends RequestInterceptor {

    /**
     * このコールバックを利用するアクティビティ。
     */
    final CommentActivity activity;

    /**
     * ダイアログをキャンセルした場合に <code>true</code> にします。
     */
    boolean cancelled = false;

    /**
     * コンストラクタ。
     *
     * @param activity このコールバックを利用するアクティビティ
     */
    CommentRequestCallback(CommentActivity activity) {
        // The activity supplies the shared progressDialog, the groupId and parentId keys used in
        // every database call below, and the result returned to its caller.
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRequest(ZonRequest info) {
        // Cleared first so that a cancel from an earlier request's dialog does not make onTransfer
        // stop this new request.
        cancelled = false;

        // 進捗ダイアログの生成
        if (activity.progressDialog == null &&
                (info.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_MESSAGE ||
                        info.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_COMMENT)) {
            // A dialog is created only when none is held and the endpoint is a post or a removal,
            // so the list endpoints run without a new dialog.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (info.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_MESSAGE) {
                // A post that carries an "image_data" parameter gets the image-upload message, and
                // a text-only post gets the send message.
                if (info.hasImageData("image_data")) {
                    activity.progressDialog.setMessage(
                            activity.getResources().getText(R.string.dialog_message_picture_image_uploading));
                } else {
                    activity.progressDialog.setMessage(
                            activity.getResources().getText(R.string.dialog_message_send));
                }
            } else {
                activity.progressDialog.setMessage(
                        activity.getResources().getText(R.string.dialog_message_connect));
            }
            // Touching outside does not close it, so the back key is the way to cancel, and that
            // goes through CommentCancelListener.
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            // The listener ties a cancel of this dialog to this callback's cancelled flag, which
            // onTransfer then reports.
            activity.progressDialog.setOnCancelListener(new CommentCancelListener(this));
        }
        // Any dialog already held in progressDialog is shown here for every endpoint, whether it
        // was created above or was already held.
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResponse(ZonRequest info, ZonResponse response) {

        // This code is checked before the endpoint, so any request answered with 700 sends the
        // user to the update-required screen and closes this activity.
        if (response.getErrorCode() == 700) {

            // ダイアログを閉じる
            if (activity.progressDialog != null) {
                // The dialog is closed but the field is not cleared, because the activity is
                // finishing anyway.
                activity.progressDialog.dismiss();
            }

            JSONObject json = response.getJson();
            String message = null;
            String url = null;
            // A missing key leaves that value null.
            try {
                // optString with a null fallback gives null when "message" is absent.
                message = json.optString("message", null);
                url = json.getString("update_url");
            } catch (JSONException e) {
                // A parse failure is only logged; the update screen is still launched with
                // whatever message and url were read, possibly null.
                e.printStackTrace();
            }

            // アップデート画面に遷移
            SplashActivity.launchUpdateRequired(activity, message, url);
            // Finishing here keeps the user from returning to the comment screen after the update
            // screen opens.
            activity.finishWithSuccess();

        } else if (response.getErrorCode() == 19) {

            // ダイアログを閉じる
            if (activity.progressDialog != null) {
                // Code 19 closes the dialog, opens the login screen and finishes this activity,
                // for any endpoint.
                activity.progressDialog.dismiss();
            }

            // ログイン画面に遷移
            SplashActivity.launchLogin(activity, true);
            activity.finishWithSuccess();

        } else {

            // Parsed once here and used by each endpoint branch below.
            JSONObject json = response.getJson();
            if (info.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_MESSAGE) {

                // ダイアログを閉じる
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    // Clearing the reference matters because onRequest builds a new dialog only
                    // when this field is null; a later post then gets a fresh dialog with its own
                    // message.
                    activity.progressDialog = null;
                }

                // 結果を判定
                if (response.isCompleted()) {

                    // 入力を消去
                    EditText editText = (EditText) activity.findViewById(R.id.comment_edit_text);
                    // The input is cleared only on success, so after a failure the typed text is
                    // kept for another try.
                    editText.setText(null);

                    DataManager db = new DataManager(activity);
                    FileManager file = new FileManager(activity);

                    // レスポンスからデータを取得
                    try {
                        // If "data" is missing or any value has the wrong type, the JSONException
                        // skips the insert and the image copy, but the reload and result code
                        // below still run.
                        JSONObject data = json.getJSONObject("data");
                        String messageId = null;
                        // isNull is true both for an absent key and for a JSON null, so each field
                        // defaults to null rather than throwing.
                        if (!data.isNull("message_id")) {
                            messageId = data.getString("message_id");
                        }
                        String updateDate = null;
                        if (!data.isNull("update_date")) {
                            updateDate = data.getString("update_date");
                        }
                        String uniqueCode = null;
                        if (!data.isNull("unique_code")) {
                            uniqueCode = data.getString("unique_code");
                        }
                        String pictId = null;
                        if (!data.isNull("pict_id")) {
                            pictId = data.getString("pict_id");
                        }

                        // 投稿を挿入
                        db.addCommentInfo(messageId, uniqueCode, null,
                                activity.groupId, activity.parentId, "-1", activity.userId,
                                updateDate);
                    	// The picture id from "pict_id" is attached separately after the comment
                    	// row is added, keyed by the same messageId.
                    	db.updateCommentPict(messageId,pictId);

                        // 送信した画像をアプリの領域にコピー
                        file.copyFile(info.getParam("image_data"), file.ensureParentDir("picture" + File.separator + pictId));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // コメントを取得し、コメント数を更新する
                    ArrayList comments = db.getComments(activity.groupId, activity.parentId);
                    // With zero comments the list is not redrawn and the stored count is not
                    // touched, yet the result below still reports 0.
                    if (comments.size() > 0) {
                        // Logs the comment count under the "CommentActivity" tag at error level.
                        ZonLogger.logError("CommentActivity", "comment:" + comments.size());
                        activity.showComments(comments);
                        db.updateCommentCount(activity.parentId, comments.size());
                    }

                    // 結果を設定
                    Intent data = new Intent();
                    data.putExtra("parent_id", activity.parentId);
                    data.putExtra("num_of_comments", comments.size());
                    // The result is set on every successful post, so the caller receives the
                    // parent id and the new comment count.
                    activity.setResult(Activity.RESULT_OK, data);

                } else {

                    // エラーログ
                    switch (response.getState()) {
                        // Each failure state gets its own log line; states not listed here fall
                        // through the switch with no log.
                        case INTERRUPTED:
                            ZonLogger.logDebug("CommentActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR:
                            ZonLogger.logDebug("CommentActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR:
                            ZonLogger.logDebug("CommentActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR:
                            ZonLogger.logDebug("CommentActivity",
                                    "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR:
                            ZonLogger.logDebug("CommentActivity",
                                    "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                            break;
                    }

                    // エラーを表示
                    if (response.getMessage() != null
                            && response.getMessage().length() != 0) {
                        // A non-empty server message is shown as is; otherwise the fixed
                        // post-failure text from resources is used.
                        activity.showError(response.getMessage());
                    } else {
                        activity.showErrorById(R.string.dialog_message_post_message_failure);
                    }
                }

            } else if (info.getEndpoint() == ZonEndpoint.ZON_GROUP_COMMENT_LIST) {

                // List results are applied only on completion; on failure the stored comments and
                // the display stay as they were. No dialog is dismissed in this branch.
                if (response.isCompleted()) {

                    // コメントを一旦削除
                    DataManager db = new DataManager(activity);
                    // The parent's comments are deleted before parsing so the stored list mirrors
                    // the server. If entry 3 of 5 fails to parse, entries 0 to 2 stay stored and
                    // the rest are lost until the next fetch.
                    db.deleteCommentsByParent(activity.groupId, activity.parentId);

                    // レスポンスからデータを取得
                    try {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray array = data.getJSONArray("message");
                        // Each entry becomes one member update plus one comment row.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject commentObject = array.getJSONObject(i);
                            String messageId = null;
                            if (!commentObject.isNull("message_id")) {
                                messageId = commentObject.getString("message_id");
                            }
                            String fromMemberID = null;
                            if (!commentObject.isNull("from_member_id")) {
                                fromMemberID = commentObject.getString("from_member_id");
                            }
                            String fromNickName = null;
                            if (!commentObject.isNull("from_nickname")) {
                                fromNickName = commentObject.getString("from_nickname");
                            }
                            String greeting = null;
                            if (!commentObject.isNull("greeting")) {
                                greeting = commentObject.getString("greeting");
                            }
                            int fromImageType = 0;
                            if (!commentObject.isNull("from_image_type")) {
                                // from_image_type defaults to 0 when absent; getInt throws when
                                // the value is not a number, which ends the loop.
                                fromImageType = commentObject.getInt("from_image_type");
                            }
                            String fromImageId = null;
                            if (!commentObject.isNull("from_image_id")) {
                                fromImageId = commentObject.getString("from_image_id");
                            }
                            String fromProfileUpdateDate = null;
                            if (!commentObject.isNull("from_prof_update_date")) {
                                fromProfileUpdateDate = commentObject.getString("from_prof_update_date");
                            }
                            String contentMessage = null;
                            if (!commentObject.isNull("message")) {
                                contentMessage = commentObject.getString("message");
                            }
                            String pictId = null;
                            if (!commentObject.isNull("image_id")) {
                                // "image_id" goes into addCommentInfo as the comment's image,
                                // while "pict_id" below is stored separately through
                                // updateCommentPict.
                                pictId = commentObject.getString("image_id");
                            }
                            String updateDate = null;
                            if (!commentObject.isNull("update_date")) {
                                updateDate = commentObject.getString("update_date");
                            }
                            String uniqueCode = null;
                            if (!commentObject.isNull("unique_code")) {
                                uniqueCode = commentObject.getString("unique_code");
                            }
                            String pictId2 = null;
                            if (!commentObject.isNull("pict_id")) {
                                pictId2 = commentObject.getString("pict_id");
                            }

                            // メンバーを挿入
                            db.insertMember(fromMemberID,
                                    ZonUtils.htmlToText(fromNickName), fromImageType, fromImageId,
                                    null);
                            // After insertMember, the profile is overwritten with the latest
                            // nickname and greeting from this entry; both are converted from HTML
                            // to text first.
                            db.updateMemberProfile(
                                    fromMemberID,
                                    ZonUtils.htmlToText(fromNickName),
                                    ZonUtils.htmlToText(greeting),
                                    fromImageType, fromImageId, -1, null);

                            // プロフィール画像の更新をチェック
                            DocumentRecord user = db.getMember(fromMemberID);
                            // The server's profile date is parsed so it can be compared with the
                            // stored member's date.
                            Date userUpdate = ZonUtils.parseDateWithFormats(fromProfileUpdateDate);
                            // A profile-image download is queued only for image type 1, only when
                            // the date parsed, and only when it differs from the stored member's
                            // getCreatedAt. An unparsable date skips the download.
                            if (fromImageType == 1
                                    && userUpdate != null
                                    && !userUpdate.equals(user.getCreatedAt())) {
                                db.addDownloadImage(fromImageId, fromMemberID, fromProfileUpdateDate, null,
                                        null);
                            }

                            // コメントを挿入
                            db.addCommentInfo(messageId, uniqueCode, ZonUtils.htmlToText(contentMessage),
                                    activity.groupId, activity.parentId, pictId, fromMemberID, updateDate);
                            // Same as for a new post: the separate picture id is attached after
                            // the row exists.
                            db.updateCommentPict(messageId,pictId2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // コメントを取得
                    ArrayList comments = db.getComments(activity.groupId, activity.parentId);
                    // Unlike the post branch, an empty result is still shown and a count of 0 is
                    // stored, so the list clears.
                    activity.showComments(comments);
                    db.updateCommentCount(activity.parentId, comments.size());

                    // 結果を設定
                    Intent data = new Intent();
                    data.putExtra("parent_id", activity.parentId);
                    data.putExtra("num_of_comments", comments.size());
                    activity.setResult(Activity.RESULT_OK, data);
                }

            } else if (info.getEndpoint() == ZonEndpoint.ZON_GROUP_COMPANY_COMMENT_LIST) {

                if (response.isCompleted()) {

                    // コメントを一旦削除
                    DataManager db = new DataManager(activity);
                    // The company variant clears its own table and stores fewer fields: it writes
                    // no member rows and queues no profile images.
                    db.deleteCompanyCommentsByParent(activity.groupId, activity.parentId);

                    // レスポンスからデータを取得
                    try {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray array = data.getJSONArray("message");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject commentObject = array.getJSONObject(i);
                            String messageId = null;
                            if (!commentObject.isNull("message_id")) {
                                messageId = commentObject.getString("message_id");
                            }
                            String fromMemberId = null;
                            if (!commentObject.isNull("from_member_id")) {
                                fromMemberId = commentObject.getString("from_member_id");
                            }
                            String contentMessage = null;
                            if (!commentObject.isNull("message")) {
                                contentMessage = commentObject.getString("message");
                            }
                            String pictId = null;
                            if (!commentObject.isNull("image_id")) {
                                pictId = commentObject.getString("image_id");
                            }
                            String updateDate = null;
                            if (!commentObject.isNull("update_date")) {
                                updateDate = commentObject.getString("update_date");
                            }

                            // コメントを挿入
                            db.addCompanyCommentInfo(messageId,
                                    ZonUtils.htmlToText(contentMessage),
                                    activity.groupId, activity.parentId, pictId,
                                    fromMemberId, updateDate);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // コメントを取得
                    ArrayList comments = db.getCompanyComments(activity.groupId,
                            activity.parentId);
                    activity.showComments(comments);
                    // The count is written through the same updateCommentCount used for regular
                    // comments.
                    db.updateCommentCount(activity.parentId, comments.size());

                    // 結果を設定
                    Intent data = new Intent();
                    data.putExtra("parent_id", activity.parentId);
                    data.putExtra("num_of_comments", comments.size());
                    activity.setResult(Activity.RESULT_OK, data);
                }

            } else if (info.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_COMMENT) {

                // ダイアログを閉じる
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    // Cleared for the same reason as after a post: the next removal or post gets a
                    // fresh dialog from onRequest.
                    activity.progressDialog = null;
                }

                // 結果を判定
                if (response.isCompleted()
                        || response.getErrorCode() == 50) {

                    // コメントを削除
                    DataManager db = new DataManager(activity);
                    // The id to delete comes from the request's "message_id" parameter, not from
                    // the response.
                    db.deleteComment(activity.groupId, info.getParam("message_id"));

                    // コメントを取得
                    ArrayList comments = db.getComments(activity.groupId, activity.parentId);
                    activity.showComments(comments);
                    db.updateCommentCount(activity.parentId, comments.size());

                    // 結果を設定
                    Intent data = new Intent();
                    data.putExtra("parent_id", activity.parentId);
                    data.putExtra("num_of_comments", comments.size());
                    activity.setResult(Activity.RESULT_OK, data);

                } else {

                    // エラーを表示
                    if (response.getMessage() != null
                            && response.getMessage().length() != 0) {
                        activity.showError(response.getMessage());
                    } else {
                        // This is the fallback when the server sent no message, using the
                        // removal-specific failure text.
                        activity.showErrorById(R.string.dialog_message_remove_comment_failure);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Returns false after the progress dialog has been cancelled, and true otherwise until the
        // next onRequest resets the flag.
        return !cancelled;
    }
}
