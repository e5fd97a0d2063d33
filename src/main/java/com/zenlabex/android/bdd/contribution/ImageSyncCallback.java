/*
 * Handles each response in the profile image download chain that ProfileImageSyncer runs, and
 * shares that class's syncing, paused and pendingImages fields. When an image download completes,
 * the first pending pair goes to the callback, its download entry is deleted from the database and
 * the next download starts. When a download fails, the partly written file is deleted and the
 * chain ends. Error codes 700 and 19 instead hand over to the update-required or login screen and
 * finish the activity.
 */
package com.zenlabex.android.bdd.contribution;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.StringPair2;

/**
 * プロフィール画像非同期取得コールバック.
 */
class ImageSyncCallback extends RequestInterceptor {
    final ProfileImageSyncer owner;

    ImageSyncCallback(ProfileImageSyncer context) {
        owner = context;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        // Set at every request in the chain, including each follow-up download that
        // startNextDownload starts.
        owner.syncing = true;
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        if (response.getErrorCode() == 700) {
            JSONObject json = response.getJson();
            String message = null;
            String url = null;
            try {
                message = json.optString("message", null);
                // getString throws when update_url is missing, so url then stays null, while
                // message, read first through optString, is kept.
                url = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SplashActivity.launchUpdateRequired(owner.activity, message, url);
            owner.activity.finishWithSuccess();
        } else if (response.getErrorCode() == 19) {
            SplashActivity.launchLogin(owner.activity, true);
            owner.activity.finishWithSuccess();
        } else {
            if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_IMAGE) {
                if (response.isCompleted()) {
                    StringPair2 pair = (StringPair2) owner.pendingImages.get(0);
                    owner.callback.onResult(pair.getFirst(), pair.getSecond());
                    DataManager db = new DataManager(owner.activity);
                    db.deleteDownloadPicture(pair.getFirst());
                    // startNextDownload reloads the list from the database, where this entry was
                    // just deleted, so that reload picks the next image.
                    owner.pendingImages.remove(0);
                    if (!owner.startNextDownload()) {
                        owner.syncing = false;
                    }
                } else {
                    String path = owner.getImagePath(request.getParam("image_id"));
                    new File(path).delete();
                    // The database entry for the failed image is not deleted here, and syncing is
                    // cleared so that a later startSync can begin a new chain.
                    owner.syncing = false;
                }
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Reports false once ProfileImageSyncer.cancel has set paused, until startSync clears it.
        return !owner.paused;
    }
}
