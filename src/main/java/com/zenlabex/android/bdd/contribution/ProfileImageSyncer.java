/*
 * Downloads the queued profile pictures one at a time into the picture directory and reports each
 * finished one to the callback. startSync configures the communicator from stored preferences and
 * starts the first download. Each ImageSyncCallback response then starts the next download, until
 * the database list is empty or a download fails. The list is read again from DataManager before
 * every download, so the queue is held in the database, not in this object.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.StringPair2;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * ダウンロード対象の画像を順番にダウンロードするクラス.
 * ダウンロード対象リストに積まれた画像をすべて順番に
 * ダウンロードし、完了したら1つずつコールバックで通知する.
 * 既にすべて同期済みの場合は何もしない.
 */
public class ProfileImageSyncer  {
    BaseActivity activity;
    StringPairCallback callback;
    private ZonCommunicator client;
    /**
     * Set by cancel, read by ImageSyncCallback.onTransfer and cleared by startSync.
     */
    boolean paused = false;
    boolean syncing = false;
    /**
     * The list read most recently by startNextDownload; its first pair is the one being
     * downloaded, and that pair's first value serves as both the image id and the file name.
     */
    ArrayList pendingImages = null;

    /**
     * アクティビティとコールバックを保持する.
     * @param activity コンテキストアクティビティ
     * @param callback ダウンロード完了コールバック
     */
    public ProfileImageSyncer(BaseActivity activity, StringPairCallback callback) {
        this.activity = activity;
        this.callback = callback;
        client = new ZonCommunicator(activity);
    }

    /**
     * 保存先の画像ファイルパスを返す.
     * @param fileName ファイル名
     * @return 画像ファイルのパス
     */
    final String getImagePath(String fileName) {
        FileManager filer = new FileManager(activity);
        return filer.ensureParentDir("picture" + File.separator + fileName);
    }

    /**
     * 設定に指定されたパラメータ値を適用.
     */
    @SuppressWarnings("deprecation")
    private void applyPreferences() {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        String apiKey = pref.getString("api_key", "");
        String memberId = pref.getString("user_id", "");
        // The stored password is decrypted before use; PasswordChangeRequestCallback writes this
        // key encrypted.
        String password = ZonUtils.decryptSecondary(pref.getString("user_password", ""), activity);
        String regId = GCMRegistrar.getRegistrationId(activity);
        client.setServerUrl(AppUtils.getApiUrl());
        client.setConnectTimeout(10000);
        client.setReadTimeout(60000);
        client.setMemberId(memberId);
        client.setPassword(password);
        client.setGcmRegId(regId);
        client.setApVer(AppUtils.getAppVersion((Context) activity));
        client.setOsType(AppUtils.getPlatform());
        client.setOsVersion(AppUtils.getOsVersion());
        client.setDpiType(AppUtils.getDensityName(activity));
        client.setApiKey(apiKey);
    }

    /**
     * 先頭の対象をダウンロードする.
     * @return true:ダウンロード要求開始 false:対象なし
     */
    final boolean startNextDownload() {
        boolean result = false;
        DataManager db = new DataManager(activity);
        pendingImages = null;
        pendingImages = db.getDownloadPictures();
        // With no entries, nothing is requested and false is returned, which startSync and the
        // callback use to clear syncing.
        if (pendingImages.size() > 0) {
            StringPair2 pair = (StringPair2) pendingImages.get(0);
            String path = getImagePath(pair.getFirst());
            // The callback continues the chain: on success, it deletes this entry and calls
            // startNextDownload again.
            client.getImage(pair.getFirst(), path, new ImageSyncCallback(this));
            result = true;
        }
        return result;
    }

    /**
     * プロフィール画像のダウンロードを開始する.
     * 既に同期中の場合は何もしない.
     */
    public void startSync() {
        // The syncing flag stops a second call from starting a parallel chain. It is cleared when
        // no item remains or a download fails. The pause is cleared either way, so a download
        // still in flight goes on.
        paused = false;
        if (!syncing) {
            // Preferences are applied only when a new chain starts, so changed credentials take
            // effect from the next start and not in the middle of a chain.
            applyPreferences();
            syncing = true;
            if (!startNextDownload()) {
                syncing = false;
            }
        }
    }

    /**
     * プロフィール画像のダウンロードを中断する.
     */
    public void cancel() {
        // Only the flag is set; syncing stays true, so calling startSync while paused resumes the
        // current chain instead of starting a second one.
        paused = true;
    }
}
