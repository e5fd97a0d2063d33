/*
 * Uploads comments that are stored locally but not yet sent, one at a time. start() configures the
 * ZonCommunicator from saved preferences and sends the first pending record. Each send attaches a
 * PostResponseHandler, which calls sendPending again after a completed or ZON_ERROR response, so
 * the chain continues until the database returns no record. running stops start() from opening a
 * second chain and is cleared when nothing is left. stop() sets cancelled, which the handler's
 * onTransfer reports.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.StatusRecord;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * コメント送信クラス。
 * <p>
 * 未送信のコメントを順次送信します。
 * {@link #stop()} で停止し、{@link #start()} の再呼び出しにより再開されます。
 */
public class CommentSender {

    /**
     * アクティビティ。
     */
    BaseActivity activity;

    /**
     * このオブジェクトからの通知を受け取るリスナ。
     */
    CommentResultListener listener = null;

    /**
     * 通信を行うクライアント。
     */
    private ZonCommunicator client;

    /**
     * 中断された場合 <code>true</code>。
     */
    boolean cancelled = false;

    /**
     * 送信中の場合 <code>true</code>。
     */
    boolean running = false;

    /**
     * コンストラクタ。
     *
     * @param activity アクティビティ
     * @param listener コメントを更新したときのリスナ（null 可）
     */
    public CommentSender(BaseActivity activity, CommentResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        // One client per sender is reused for every send; configureClient reapplies its settings
        // on each start.
        client = new ZonCommunicator(activity);
    }

    /**
     * クライアントを設定します。
     */
    private void configureClient() {

        // 設定値を取得
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(
                activity.getApplicationContext());
        // Missing preferences fall back to empty strings and are passed to the client as they are.
        String apiKey = preferences.getString("api_key", "");
        String userId = preferences.getString("user_id", "");
        String userPassword = preferences.getString("user_password", "");
        // The stored password is decrypted before it is given to the client.
        userPassword = ZonUtils.decryptSecondary(userPassword, activity);

        String registrationId = GCMRegistrar.getRegistrationId(activity);

        // クライアントを設定
        client.setServerUrl(AppUtils.getApiUrl());
        client.setConnectTimeout(10000);
        client.setReadTimeout(60000);
        client.setMemberId(userId);
        client.setPassword(userPassword);
        client.setGcmRegId(registrationId);
        client.setApVer(AppUtils.getAppVersion(activity));
        client.setOsType(AppUtils.getPlatform());
        client.setOsVersion(AppUtils.getOsVersion());
        client.setDpiType(AppUtils.getDensityName(activity));
        client.setApiKey(apiKey);
    }

    /**
     * 未送信のコメントを送信します。
     * 未送信のコメントが存在する場合に送信を開始して <code>true</code> を、
     * 存在しない場合に <code>false</code> を返します。
     *
     * @return コメントの送信を開始した場合 <code>true</code>
     */
    final boolean sendPending() {

        // まだ送信されていないコメントを取得
        DataManager db = new DataManager(activity);
        // Only one record is fetched per call; the next one is fetched when the handler calls this
        // again after the response.
        StatusRecord record = db.getUniqueComment();

        // コメントを送信
        if (record != null) {
            // A new handler is created for each send, and it keeps this sender as its owner to
            // reach running, cancelled, listener and activity.
            client.postMessage(
                    record.getIcon(),
                    record.getBadge(),
                    record.getThumbnail(),
                    record.getAuthor(),
                    null,
                    "2",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    record.getLocation(),
                    new PostResponseHandler(this));
            // true tells start() and the handler that a request is now in flight, so running stays
            // true.
            return true;
        } else {
            return false;
        }
    }

    /**
     * コメント送信処理を開始します。
     * <p>
     * このオブジェクトが状態を維持している限り、データは順次送信されます。
     * 既に送信中であった場合は何もしません。
     */
    public void start() {
        // Calling start while a chain is running does nothing, not even a reconfiguration.
        if (!running) {
            cancelled = false;
            configureClient();
            running = true;
            if (!sendPending()) {
                // With nothing pending, the sender returns to idle at once so a later start can
                // try again.
                running = false;
            }
        }
    }

    /**
     * コメント送信を停止します。
     */
    public void stop() {
        // running is not cleared here; it returns to false only when a response reaches the
        // handler and the chain ends.
        cancelled = true;
    }
}
