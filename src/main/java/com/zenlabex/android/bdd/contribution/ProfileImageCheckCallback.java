/*
 * Runs a two-step load of a profile's original image for ProfileLoader and shares its busy,
 * cancelled, client and listener fields. The check response decides the next step: when
 * data.exists is 1, the original image is requested into original_profile/<image_id> with a fresh
 * callback of this class; otherwise null is reported to the listener. The image response reports
 * its body, or null on failure. busy is set at each request and cleared once the listener has been
 * told, while error codes 700 and 19 hand over to the update-required or login screen instead.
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
import com.zenlabex.android.bdd.zon.data.FileManager;

/**
 * プロフィール画像存在確認のシナリオコールバック.
 * アップロード済みの場合はオリジナル画像をダウンロードする.
 */
class ProfileImageCheckCallback extends RequestInterceptor {
    final ProfileLoader owner;

    ProfileImageCheckCallback(ProfileLoader context) {
        owner = context;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        owner.busy = true;
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        if (response.getErrorCode() == 700) {
            JSONObject json = response.getJson();
            String message = null;
            String url = null;
            try {
                message = json.optString("message", null);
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
            JSONObject json = response.getJson();
            if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_CHECK_ORG_PRF_IMAGE) {
                if (response.isCompleted()) {
                    int exists;
                    try {
                        // A missing data object or exists key counts as 0, so the profile is
                        // reported as having no image.
                        exists = json.getJSONObject("data").getInt("exists");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        exists = 0;
                    } catch (RuntimeException e) {
                        owner.listener.onProfileLoaded(owner, null);
                        owner.busy = false;
                        throw e;
                    }
                    if (exists == 1) {
                        // ロードが完了したら写真をダウンロードするシナリオ
                        FileManager filer = new FileManager(owner.activity);
                        String imageId = request.getParam("image_id");
                        String path = filer.ensureParentDir("original_profile" +
                                File.separator + imageId);
                        // The new callback's onRequest sets busy again, and the early return keeps
                        // busy true until the download response arrives.
                        owner.client.getOriginalProfileImage(imageId, path, new ProfileImageCheckCallback(owner));
                        return;
                    }
                    owner.listener.onProfileLoaded(owner, null);
                    owner.busy = false;
                } else {
                    owner.listener.onProfileLoaded(owner, null);
                    owner.busy = false;
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_ORG_PRF_IMAGE){
                if (response.isCompleted()) {
                    owner.listener.onProfileLoaded(owner, response.getBody());
                } else {
                    owner.listener.onProfileLoaded(owner, null);
                }
                owner.busy = false;
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Reports false once ProfileLoader's cancelled flag is set.
        return !owner.cancelled;
    }
}
