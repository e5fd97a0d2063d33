/*
 * Starts downloads of images queued in DataManager, one per start call. It configures the
 * ZonCommunicator from preferences and app information and takes the first queued entry. It picks
 * a local path under profile or group from that entry and asks the client to fetch it with an
 * ImageFetchListener built around this downloader. pause only raises a flag, and start skips all
 * of this while loading is set.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DownloadImageInfo;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.util.ArrayList;

public class ImageDownloader {
    BaseResultActivity context;

    /**
     * Replaced on each start not blocked by loading; holds the whole queue, though only the first
     * entry is fetched.
     */
    ArrayList images = null;
    boolean paused = false;
    private ZonCommunicator client;
    
    ImageTransferListener listener;
    boolean loading = false;
    
    /**
     * コンストラクタ
     * @param context
     */
    public ImageDownloader(BaseResultActivity context, ImageTransferListener listener) {
        super();

        this.context = context; 
        this.listener = listener;

        client = new ZonCommunicator(context);
    }

    /**
     * destUrl receives the image id from start, and the listener is given this downloader.
     */
    final void downloadImage(String destUrl, String localPath) {
        ZonLogger.logDebug("ImageDownloader", "image:" + destUrl + "," + localPath);
        client.getImage(destUrl, localPath, new ImageFetchListener(this));
    }
    
    /**
     * Reread on every start, so credential or API key changes since the previous start are picked
     * up.
     */
    private void configureClient() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String apiKey = pref.getString("api_key", "");
        String memberId = pref.getString("user_id", "");
        String password = pref.getString("user_password", "");
        password = ZonUtils.decryptSecondary(password, context);
        String gcmRegId = GCMRegistrar.getRegistrationId(context);

        // 通信設定を行う
        client.setServerUrl(AppUtils.getApiUrl());
        client.setConnectTimeout(10000);
        client.setReadTimeout(60000);

        client.setMemberId(memberId);
        client.setPassword(password);
        client.setGcmRegId(gcmRegId);

        client.setApVer(AppUtils.getAppVersion(context));
        client.setOsType(AppUtils.getPlatform());
        client.setOsVersion(AppUtils.getOsVersion());
        client.setDpiType(AppUtils.getDensityName(context));
        client.setApiKey(apiKey);
    }

    public void start() {
        // While loading is set, start() only clears the pause, so the download in flight goes on.
        paused = false;
        if (!loading) {
            configureClient();
            
            DataManager dm = new DataManager(context);
            
            FileManager fm = new FileManager(context);
            
            images = null;
            
            images = dm.getDownloadImages();
            
            // An empty queue sends no request, and start then makes no listener call.
            if (images.size() > 0) {
                
                DownloadImageInfo image = (DownloadImageInfo) images.get(0);
                String localPath = null;
                
                String userProfile = image.getProfileId();
                String groupProfile = image.getGroupId();
                // A profile id takes precedence over a group id; if both are null, localPath stays
                // null and the download is still requested with it.
                if (userProfile != null) {
                    localPath = fm.ensureParentDir("profile" + File.separator + userProfile);
                } else if (groupProfile != null) {
                    localPath = fm.ensureParentDir("group" + File.separator + groupProfile);
                }
                
                
                downloadImage(image.getImageId(), localPath);
            }
            
        }
    }

    public void pause() {
        paused = true;
    }

}
