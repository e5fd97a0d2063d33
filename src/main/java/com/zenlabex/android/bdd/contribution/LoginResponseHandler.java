/*
 * Drives the login sequence for the login activity as an interceptor on its API client: each
 * request shows one shared spinner dialog, transfers go on while that dialog has not been
 * cancelled, and each completed response starts the next step. A successful member login stores
 * credentials and settings in the default shared preferences and asks for the profile. A profile
 * with a nickname leads to the registration request, and one without opens profile registration.
 * The group list reply fills the local group store and opens a group screen, while error code 700
 * sends the user to the update-required screen instead.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;

import java.util.Date;

import org.json.JSONArray;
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

/**
 * ZONのレスポンスハンドラ
 *
 */
class LoginResponseHandler extends RequestInterceptor {
    final LoginActivity activity;

    LoginResponseHandler(LoginActivity activity) {
        this.activity = activity;
    }

    // 途中で通信をキャンセルするか
    boolean cancelled = false;

    @Override
    protected boolean onTransfer(TransferInfo transfer) {
        return !cancelled;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        // Resetting here means a cancel from an earlier request does not stop the new one.
        this.cancelled = false;
        // The dialog is built once and kept on the activity, so the login, profile and later
        // requests reuse the same spinner, which stays up between steps until a branch below
        // dismisses it.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_login));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.setOnCancelListener(new ProgressCancelListener2(this));
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // Code 700 is checked before the completion state, so it takes this path whatever the
        // state is.
        if (response.getErrorCode() == 700) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            JSONObject json = response.getJson();
            String message = null;
            String url = null;
            try {
                // message is optional and falls back to null; a missing update_url throws, which
                // leaves url null while message keeps any value already read.
                message = json.optString("message", null);
                url = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SplashActivity.launchUpdateRequired(activity, message, url);
            activity.finishWithSuccess();
        } else {
            // Buttons are re-enabled on every response except code 700, success included.
            activity.setButtonsEnabled(true);
            JSONObject json = response.getJson();
            if (response.isCompleted()) {
                Context context = activity.getApplicationContext();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                // The endpoint of the request that just finished picks the next step of the chain.
                if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_LOGIN) {
                    // 成功時の処理
                    String apiKey = ZonUtils.getApiKey(json);
                    ZonLogger.logDebug("LoginActivity", "apiKey received");
                    activity.apiClient.setApiKey(apiKey);
                    String mailContext = ZonUtils.getMailContext(json);
                    String mailTitle = ZonUtils.getMailTitle(json);
                    String smsContext = ZonUtils.getSmsContext(json);
                    int refreshInterval = ZonUtils.getAutoUpdateInterval(json);
                    int statusStampInterval = ZonUtils.getAutoTarCheckInterval(json);
                    // ユーザー情報と認証情報を保存
                    editor.putString("user_id", activity.userId);
                    // The password is stored only after passing through ZonUtils.encrypt with the
                    // activity as context; the user ID is stored as given.
                    editor.putString("user_password", ZonUtils.encrypt(activity.password, activity));
                    editor.putString("api_key", apiKey);
                    editor.putString("mail_body", mailContext);
                    editor.putString("mail_title", mailTitle);
                    editor.putString("sms_body", smsContext);
                    editor.putInt("refresh_interval", refreshInterval);
                    editor.putInt("status_stamp_check_interval", statusStampInterval);
                    // commit() writes synchronously, so the values are saved before the profile
                    // request starts.
                    editor.commit();
                    activity.saveCredentials(activity.userId, activity.password);

                    // The spinner is not dismissed here, so it stays up through the profile
                    // request as well.
                    activity.requestProfile(activity.userId, activity.password);
                } else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_GET_PROFILE) {
                    // プロフィールを確認する
                    String nickname = null;
                    try {
                        JSONObject data = json.getJSONObject("data");
                        // A missing data object or nickname raises JSONException and leaves
                        // nickname null, which is handled like an empty nickname.
                        nickname = data.getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (nickname == null || nickname.length() == 0) {
                        // プロフィールを登録してもらう
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        Intent intent = new Intent(activity, ProfileRegisterActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        editor.putBoolean("profile_registered", true);
                        editor.commit();

                        activity.requestRegistration(activity.userId, activity.password);
                    }
                } else if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_BELONG_LIST) {
                    // グループを確認する
                    if (activity.progressDialog != null) {
                        activity.progressDialog.dismiss();
                    }
                    DataManager manager = new DataManager(activity);
                    int count = 0;
                    try {
                        JSONObject data = json.getJSONObject("data");
                        JSONArray groupArray = data.getJSONArray("group");
                        // count is taken before any group is parsed, so a parse failure part way
                        // through still counts every entry toward group_registered.
                        count = groupArray.length();
                        // Stored groups are cleared first, so the store ends up holding only the
                        // groups of this reply, up to the entry that failed to parse if one did.
                        manager.clearGroups();
                        for (int n = 0; n < groupArray.length(); n++) {
                            JSONObject groupJson = groupArray.getJSONObject(n);
                            String groupName = groupJson.getString("group_name");
                            String groupId = groupJson.getString("group_id");
                            String ownerId = groupJson.getString("owner_id");
                            String ownerName = groupJson.getString("owner_name");
                            int allowInvite = groupJson.getInt("is_allow_join");
                            String imageId = null;
                            String lastUpdate = null;
                            // Only a non-null image_id above 0 counts as an image; an image_id of
                            // 0 or null leaves imageId null, so no download is queued.
                            if (!groupJson.isNull("image_id") && groupJson.getInt("image_id") > 0) {
                                imageId = groupJson.getString("image_id");
                            }
                            if (!groupJson.isNull("grp_update_date")) {
                                lastUpdate = groupJson.getString("grp_update_date");
                            }
                            boolean isDisplayOldStatus = (groupJson.getInt("is_display_old_status") == 1 ? true : false);
                            // Html.fromHtml decodes entities in the name, so for example an &amp;
                            // in the reply is stored as &.
                            manager.addGroup(groupId, Html.fromHtml(groupName).toString(), ownerId, ownerName, allowInvite == 1, isDisplayOldStatus, imageId, null);
                            UserAccount groupAccount = manager.getGroup(groupId);
                            Date lastUpdateDate = ZonUtils.parseDateWithFormats(lastUpdate);
                            // A download is queued only when the group has an image, its update
                            // date parses, and that date differs from the last login held for the
                            // group just stored.
                            if (imageId != null && lastUpdateDate != null && !lastUpdateDate.equals(groupAccount.getLastLogin())) {
                                manager.addDownloadImage(imageId, null, null, groupId, lastUpdate);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty group array leaves group_registered as it was rather than setting
                    // it to false.
                    if (count > 0) {
                        editor.putBoolean("group_registered", true);
                        editor.commit();
                    }
                    // グループ画面へ
                    String groupId = preferences.getString("referrer_group_id", null);
                    if (groupId != null) {
                        Intent intent = new Intent(activity, GroupCheckActivity.class);
                        intent.putExtra("group_id", groupId);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, GroupListActivity.class);
                        activity.startActivity(intent);
                    }
                    activity.finish();
                }
            } else {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                }
                // 失敗時の処理
                switch (response.getState()) {
                    // Each failure state is only logged; the user sees the same kind of message
                    // for all of them below.
                    case INTERRUPTED:
                        // キャンセル
                        ZonLogger.logDebug("LoginActivity", "キャンセル");
                        break;
                    case ZON_ERROR:
                        // ZONエラー
                        ZonLogger.logDebug("LoginActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                        break;
                    case HTTP_ERROR:
                        // HTTPエラー
                        ZonLogger.logDebug("LoginActivity", "HTTPエラー:" + response.getCode());
                        break;
                    case TIMEOUT_ERROR:
                        // タイムアウト
                        ZonLogger.logDebug("LoginActivity", "タイムアウトエラー");
                        break;
                    case CONNECTION_ERROR:
                        // 接続エラー
                        ZonLogger.logDebug("LoginActivity", "接続エラー");
                        break;
                    default:
                        break;
                }
                // エラーメッセージを表示
                if (response.getMessage() == null || response.getMessage().length() == 0) {
                    activity.showFieldErrorRes(R.string.dialog_message_login_failure, null);
                } else {
                    activity.showFieldError(response.getMessage(), null);
                }
            }
        }
    }
}
