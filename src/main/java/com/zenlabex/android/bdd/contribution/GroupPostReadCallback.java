/*
 * Request interceptor that works through a queue of pending read notices held by a ReadInfoSender.
 * onRequest marks the sender busy, and onTransfer lets a transfer go on only while the sender is
 * not paused. onResponse sends the user to the update-required screen on server error 700 or to
 * login on error 19, finishing the context in both cases. For the two group-post-read endpoints it
 * deletes the stored record for the head of the queue, removes that entry and posts the next one,
 * until the list is empty.
 */
package com.zenlabex.android.bdd.contribution;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.ReadInfo;

class GroupPostReadCallback extends RequestInterceptor{

    final ReadInfoSender owner;

    GroupPostReadCallback(ReadInfoSender readInfoSender) {
        this.owner = readInfoSender;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        owner.busy = true;
    }

    @Override
    protected boolean onTransfer(TransferInfo transferInfo) {
        return !owner.paused;
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {

        if(response.getErrorCode() == 700) {
            JSONObject responseJson = response.getJson();
            String message = null;
            String updateUrl = null;
            try {
                // A missing key leaves that value null. The update screen opens regardless.
                message = responseJson.optString("message", null);
                updateUrl = responseJson.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SplashActivity.launchUpdateRequired(owner.context, message, updateUrl);
            owner.context.finishWithSuccess();
        } else if(response.getErrorCode() == 19) {
            SplashActivity.launchLogin(owner.context, true);
            owner.context.finishWithSuccess();
        } else {
            if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_POST_READ
                    || request.getEndpoint() == ZonEndpoint.ZON_GROUP_POST_READ_COMPANY) {
                // A completed response and a server-reported error both count as handled, so the
                // entry is dropped either way; any other failure keeps the entry in the list and
                // clears busy.
                if (response.isCompleted() || response.getState() == ResponseState.ZON_ERROR) {
                    DataManager dataManager = new DataManager(owner.context);
                    // The company flag passed to deleteReadInfo comes from the endpoint that
                    // served the request, not from the ReadInfo entry itself.
                    dataManager.deleteReadInfo(
                            owner.readInfoList.get(0).getPostId(),
                            request.getEndpoint() == ZonEndpoint.ZON_GROUP_POST_READ_COMPANY);
                    owner.readInfoList.remove(0);
                    // Posting the next entry keeps the chain going while busy stays true; with
                    // three queued entries, three requests go out in order.
                    if(owner.readInfoList.size() > 0) {
                        ReadInfo readInfo = owner.readInfoList.get(0);
                        owner.postReadInfo(readInfo.getPostId(), readInfo.getGroupId(), readInfo.isCompany());
                    } else {
                        owner.busy = false;
                    }
                } else {
                    owner.busy = false;
                }
            }
        }
    }
}
