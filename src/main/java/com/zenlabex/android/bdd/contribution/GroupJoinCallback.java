/*
 * Runs the network request lifecycle for the group join screen. onRequest clears the cancel flag
 * and shows a spinner dialog held on the activity. onTransfer lets the transfer go on until that
 * dialog is cancelled. onResponse routes the result. Error codes 700 and 19 send the user to the
 * update-required screen or the login screen, and the join screen then closes. Any other response
 * is handled by endpoint: a completed join saves the group and may queue its image, a completed
 * group-info post stores the checkbox state, and a failure shows either the server message or a
 * default one.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

class GroupJoinCallback extends RequestInterceptor {
    /**
     * The screen whose progressDialog, groupId and views this callback reads and changes; it is
     * fixed at construction.
     */
    final GroupJoinActivity activity;

    GroupJoinCallback(GroupJoinActivity activity) {
        this.activity = activity;
    }

    /**
     * GroupJoinCancelListener sets this when the spinner is cancelled, and the next onRequest
     * clears it; every transfer step reads it.
     */
    boolean cancelled = false;

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Answers false once the user has cancelled the spinner and true otherwise, until the next
        // request resets the flag.
        return !cancelled;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        // Reset first, so a cancel during an earlier request does not stop this one.
        cancelled = false;
        // The dialog is built once and then reused by later requests on the same activity; each
        // request sets its own cancel listener.
        if (activity.progressDialog == null) {
            // Touches outside the dialog cannot cancel it, so only a real cancel such as the back
            // key sets the flag.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
        }
        // A new listener bound to this callback is attached for every request, and show() brings
        // back a dialog that an earlier response dismissed.
        if (activity.progressDialog != null) {
            activity.progressDialog.setOnCancelListener(new GroupJoinCancelListener(this));
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // Codes 700 and 19 are tested before the endpoint, so they apply to any request this
        // callback handles. Each dismisses the spinner before leaving the screen.
        if (response.getErrorCode() == 700) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            JSONObject json = response.getJson();
            String updateMsg = null;
            String updateUrl = null;
            try {
                // A missing key leaves that value null, and the launch still happens.
                updateMsg = json.optString("message", null);
                // Read after message, so a missing update_url throws here but keeps the updateMsg
                // already read.
                updateUrl = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SplashActivity.launchUpdateRequired(
                    activity, updateMsg, updateUrl);
            // Closes the join screen right after control passes to SplashActivity.
            activity.finishWithSuccess();
        } else if (response.getErrorCode() == 19) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(
                    activity, true);
            activity.finishWithSuccess();
        } else {
            // These are the default shared preferences, the same store in which GroupListCallback
            // writes group_registered.
            JSONObject json = response.getJson();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            // Only the two endpoints below are handled; a response for any other endpoint takes no
            // action here.
            if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_JOINING) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                if (response.isCompleted()) {
                    // Committed before any parsing, so the flag is set even when the group JSON
                    // below is malformed.
                    editor.putBoolean("group_registered", true);
                    editor.commit();

                    boolean displayOldStatus = false;
                    String groupId = null;
                    String groupName = null;
                    String ownerId = null;
                    String ownerName = null;
                    String image_id = null;
                    String grp_update_date = null;

                    // A missing required field stops parsing at that point. For example, a missing
                    // owner_id leaves ownerId, ownerName, the image id and the date null, and the
                    // display flag false, while addGroup still runs with groupName and groupId.
                    try {
                        JSONObject data = json.getJSONObject("data");
                        JSONObject group = data.getJSONObject("group");
                        groupName = group.getString("group_name");
                        groupId = group.getString("group_id");
                        ownerId = group.getString("owner_id");
                        ownerName = group.getString("owner_name");
                        // The image id is kept only when it is present and positive, so null or 0
                        // means no download. A non-numeric value makes getInt throw and skips the
                        // remaining fields.
                        if (group.isNull("image_id") == false && group.getInt("image_id") > 0) {
                            image_id = group.getString("image_id");
                        }
                        if (group.isNull("grp_update_date") == false) {
                            grp_update_date = group.getString("grp_update_date");
                        }
                        // Only the value 1 turns the flag on; a missing key throws and leaves it
                        // false.
                        if (group.getInt("is_display_old_status") == 1) {
                            displayOldStatus = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DataManager dataManager = new DataManager(activity);
                    dataManager.addGroup(groupId, groupName, ownerId, ownerName,
                            false, displayOldStatus, image_id, null);
                    // Read back after addGroup so that its getLastLogin can be compared with the
                    // server's update date below.
                    UserAccount group = dataManager.getGroup(groupId);
                    // When the parser returns null, for example for a missing date, the image
                    // download below is skipped.
                    Date grp_update_date_obj = ZonUtils.parseDateWithFormats(grp_update_date);
                    // グループ更新日が保存済みの日付と異なる場合のみ、画像を設定する
                    if (image_id != null && grp_update_date_obj != null
                            && !grp_update_date_obj.equals(group.getLastLogin())) {
                        dataManager.addDownloadImage(image_id, null, null, groupId, grp_update_date);
                    }
                    // RESULT_OK has to be set before finish() for the caller's onActivityResult to
                    // receive it.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    // エラーの場合
                    switch (response.getState()) {
                        // The state only chooses the debug log text. The same message logic below
                        // runs for every state, including a user cancel.
                        case CONNECTION_ERROR:
                            // 接続エラー
                            ZonLogger.logDebug("GroupJoinActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR:
                            // タイムアウトエラー
                            ZonLogger.logDebug("GroupJoinActivity",
                                    "タイムアウトエラー");
                            break;
                        case HTTP_ERROR:
                            // HTTPエラー
                            ZonLogger.logDebug("GroupJoinActivity",
                                    "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR:
                            // ZONエラー
                            ZonLogger.logDebug("GroupJoinActivity",
                                    "ZONエラー:" + response.getErrorCode() + "," +
                                            response.getMessage());
                            break;
                        case INTERRUPTED:
                            // キャンセル
                            ZonLogger.logDebug("GroupJoinActivity", "キャンセル");
                            break;
                        default:
                            break;
                    }

                    // A non-empty server message takes priority; a null or empty message falls
                    // back to the default string for that endpoint.
                    if (response.getMessage() != null && response.getMessage().length() != 0) {
                        // サーバーからのエラーメッセージ表示
                        activity.showErrorDialog(response.getMessage(),
                                null
                        );
                    } else {
                        // デフォルトメッセージ表示
                        activity.showErrorMessage(
                                R.string.dialog_message_join_group_failure, null);
                    }
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_POST_GROUP_INFO) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                if (response.isCompleted()) {
                    // 設定完了の場合
                    CheckBox statusCheckBox = (CheckBox) activity.findViewById(R.id.status_check_box);
                    DataManager dataManager = new DataManager(activity);
                    // The stored flag is taken from the checkbox as it stands when the response
                    // arrives, and only on success.
                    dataManager.updateGroupDisplayOldStatus(activity.groupId,
                            statusCheckBox.isChecked());
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();

                } else {
                    // エラーの場合
                    if (response.getMessage() != null && response.getMessage().length() != 0) {
                        // サーバーからのエラーメッセージ表示
                        activity.showErrorDialog(response.getMessage(),
                                null
                        );
                    } else {
                        // デフォルトメッセージ表示
                        activity.showErrorMessage(
                                R.string.dialog_message_change_info_failure, null);
                    }
                }
            }
        }
    }
}
