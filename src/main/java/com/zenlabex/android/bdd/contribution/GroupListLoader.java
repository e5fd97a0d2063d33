/*
 * Fetches the list of groups the user belongs to through a ZonCommunicator configured once in the
 * constructor from stored preferences and app information. resume sends a request unless one is in
 * flight. pause only raises a flag that GroupListResponseHandler2 reports from onTransfer. Results
 * reach the SyncListener through that handler.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

public class GroupListLoader {
    BaseResultActivity context;

    /**
     * Shared with GroupListResponseHandler2, which returns its negation from onTransfer.
     */
    boolean paused = false;
    private ZonCommunicator client;
    
    SyncListener listener;
    /**
     * Stays set if a response carries error code 700 or 19, since those branches return without
     * clearing it.
     */
    boolean loading = false;
    
    /**
     * コンストラクタ
     * @param context
     */
    public GroupListLoader(BaseResultActivity context, SyncListener listener) {
        super();

        this.context = context; 
        this.listener = listener;
        
        // Credentials are read once here, so changes to these preferences after construction are
        // not seen by this loader.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String apiKey = pref.getString("api_key", "");
        String memberId = pref.getString("user_id", "");
        String password = pref.getString("user_password", "");
        password = ZonUtils.decryptSecondary(password, this.context);
        String gcmRegId = GCMRegistrar.getRegistrationId(this.context);

        client = new ZonCommunicator(context);
        client.setServerUrl(AppUtils.getApiUrl());
        client.setConnectTimeout(10000);
        client.setReadTimeout(60000);

        client.setMemberId(memberId);
        client.setPassword(password);
        client.setGcmRegId(gcmRegId);

        client.setApVer(AppUtils.getAppVersion(this.context));
        client.setOsType(AppUtils.getPlatform());
        client.setOsVersion(AppUtils.getOsVersion());
        client.setDpiType(AppUtils.getDensityName(this.context));
        client.setApiKey(apiKey);
    }

    /**
     * グループ情報のリストを取得する
     */
    private void requestGroupList() {
        // Api経由でグループを取得する
        client.getGroupBelongList(new GroupListResponseHandler2(this));
    }
    
    /**
     * 再開
     */
    public void resume() {
        // Clears the pause, so a request still in flight goes on. No new request is sent while one
        // is in flight: onRequest sets loading, and the group-list response clears it.
        paused = false;
        if (!loading) {
            requestGroupList();
        }
    }
    
    /**
     * 一時停止
     */
    public void pause() {
        paused = true;
    }

}
