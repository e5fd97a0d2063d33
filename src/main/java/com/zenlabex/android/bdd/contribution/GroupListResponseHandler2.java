/*
 * Handles responses to the group-list request issued by GroupListLoader, setting and clearing the
 * loader's loading flag and reading its paused flag. Error code 700 launches the update-required
 * screen and 19 the login screen, each followed by finishWithSuccess. Other group-belong-list
 * responses that report completion upsert every listed group through DataManager and queue an
 * image download where the image date changed. They notify the SyncListener per group and once at
 * the end. Responses not marked completed call onSyncComplete instead.
 */
package com.zenlabex.android.bdd.contribution;

import android.text.Html;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    class GroupListResponseHandler2 extends RequestInterceptor {
        final GroupListLoader owner;

        /**
         * コンストラクタ
         */
        GroupListResponseHandler2(GroupListLoader owner) {
            super();
            this.owner = owner;
        }

        @Override
        protected void onRequest(ZonRequest request) {
            owner.loading = true;
        }

        @Override
        protected void onResponse(ZonRequest request, ZonResponse response) {
            if (response.getErrorCode() == 700) { // アプリバージョンエラー
                JSONObject obj = response.getJson();
                String alert = null;
                String url = null;
                try {
                    // optString yields null for an absent message, while getString throws for a
                    // missing update_url, leaving url null and keeping the alert already read.
                    alert = obj.optString("message", null);
                    url = obj.getString("update_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The launch runs even after a parse error, so alert or url may be null.
                SplashActivity.launchUpdateRequired(owner.context, alert, url);
                owner.context.finishWithSuccess();
            } else if (response.getErrorCode() == 19) { // ログイン画面へ戻す
                SplashActivity.launchLogin(owner.context, true);
                owner.context.finishWithSuccess();
            } else {
                JSONObject obj = response.getJson();
                ZonEndpoint endpoint = request.getEndpoint();
                // Responses for other endpoints change nothing here, not even the loading flag.
                if (endpoint == ZonEndpoint.ZON_GROUP_BELONG_LIST) {
                    if (response.isCompleted()) {
                        DataManager dm = new DataManager(owner.context);
                        
                        try {
                            boolean changed = false;
                            
                            JSONObject data = obj.getJSONObject("data");
                            JSONArray arr = data.getJSONArray("group");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject item = arr.getJSONObject(i);
                                String groupId = item.getString("group_id");
                                String groupName = item.getString("group_name");
                                String ownerId = item.getString("owner_id");
                                String ownerName = item.getString("owner_name");
                                boolean allowJoin = (item.getInt("is_allow_join") == 1);
                                String imageId = null;
                                String updateDate = null;
                                if (!item.isNull("image_id")) {
                                    // An image id of zero or below counts as no image, so such
                                    // groups never queue a download.
                                    if (item.getInt("image_id") > 0) {
                                        imageId = item.getString("image_id");
                                    }
                                }
                                if (!item.isNull("grp_update_date")) {
                                    updateDate = item.getString("grp_update_date");
                                }
                                boolean displayOldStatus = (item.getInt("is_display_old_status") == 1);
                                
                                // The display name is the group name run through Html.fromHtml and
                                // flattened to text; addGroup still receives the raw name.
                                String displayName = Html.fromHtml(groupName).toString();
                                
                                // 画像の更新が必要かチェックする
                                UserAccount account = dm.getGroup(groupId);
                                String currentUpdateDate = null;
                                if (account != null) {
                                    // The stored group's last-login value, formatted, is the date
                                    // the server's update date is compared against.
                                    currentUpdateDate = ZonUtils.formatDate(account.getLastLogin());
                                }
                                // For example, image id 12 with an update date that differs from
                                // the stored formatted date, or with no stored group, gives true.
                                // A null image id, a null update date or an equal date gives
                                // false.
                                boolean updateImage = (imageId != null && updateDate != null && !updateDate.equals(currentUpdateDate));
                                
                                // データを更新する
                                dm.addGroup(groupId, groupName, ownerId, ownerName, allowJoin, displayOldStatus, imageId, null);
                                // When a download is queued, the date stored here is null rather
                                // than updateDate; the new date is kept with the queued download
                                // instead.
                                dm.updateGroupWithStatus(groupId, displayName, allowJoin, displayOldStatus, imageId, updateImage ? null : updateDate);
                                
                                // 画像が古い場合はダウンロードする
                                if (updateImage) {
                                    dm.addDownloadImage(imageId, null, null, groupId, updateDate);
                                    changed = true;
                                }
                                
                                owner.listener.onSyncItem(groupId, displayName);
                            }
                            
                            // Reports the group count and whether any download was queued; a JSON
                            // error skips this call, but loading is still cleared below.
                            owner.listener.onSyncProgress(arr.length(), changed);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        owner.listener.onSyncComplete();
                    }
                    owner.loading = false;
                }
            }
        }
        
        @Override
        protected boolean onTransfer(TransferInfo info) {
            // Read on each transfer callback, so pausing the loader affects a request already in
            // flight.
            return !owner.paused;
        }
        
    }
