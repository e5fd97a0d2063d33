/*
 * Handles ChattyCharacterManager's API responses, writing results straight into its fields. A
 * stamp-speak response fills the message and image ids, queues each image whose stored update date
 * differs, and starts downloading the queue head. Each finished icon download records the image's
 * date, removes the head and fetches the next; an empty queue triggers showChatty. The manager's
 * downloading flag is set on each request and cleared on failure or when the character is shown,
 * and its paused flag stops transfers.
 */
package com.zenlabex.android.bdd.contribution;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

class ChattyResponseHandler extends RequestInterceptor {

	final ChattyCharacterManager owner;

	ChattyResponseHandler(ChattyCharacterManager owner) {
		this.owner = owner;
	}

    @Override
	protected void onRequest(ZonRequest request) {
		// Set on each request, stamp or icon, so start does not begin a new round mid-queue.
		this.owner.downloading = true;
	}

    @Override
	protected void onResponse(ZonRequest request, ZonResponse response) {

		// Same update-required and forced-login handling as the audio screen, but launched from
		// the manager's activity.
		if (response.getErrorCode() == 700) {
			JSONObject json = response.getJson();
			String message = null;
			String updateUrl = null;
			try {
				message = json.optString("message", null);
				updateUrl = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(this.owner.context, message, updateUrl);
			this.owner.context.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			// エラー19はログインの強制クリアなので、できるだけAPI利用アクティビティ内で処理し、
			// ここで検知したらアプリを再起動させる。
			SplashActivity.launchLogin(this.owner.context, true);
			this.owner.context.finishWithSuccess();
		} else {

			JSONObject json = response.getJson();

			if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_STAMP_SPEAK) {
				// スタンプをしゃべらせる
				ZonLogger.logError("ChattyCharacterManager", "ZON_GROUP_STAMP_SPEAK:" + response.isCompleted() + "," + response.getState());
				if (response.isCompleted()) {
					// A JSONException stops reading at the failing key: fields already read keep
					// their new values, the rest keep what they had, and the queue step below
					// still runs.
					try {
						JSONObject data = json.getJSONObject("data");
						owner.message = data.getString("message");
						owner.popImageId = data.getString("pop_image_id");
						owner.popUpdateDate = data.getString("pop_update_date");
						owner.imageId = data.getString("image_id");
						owner.updateDate = data.getString("update_date");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// 必要な画像をリストアップする.
					DataManager dm = new DataManager(this.owner.context);
					String date = dm.getChattyImageDate(owner.popImageId);
					// An image is queued when no date is stored or the stored date differs: stored
					// "A" against received "B" queues a download. The pop image gets type 0 and
					// the main image type 1.
					if (date == null || !date.equals(owner.popUpdateDate)) {
						owner.downloadQueue.add(new ChattyImage(this.owner, owner.popImageId, 0, owner.popUpdateDate));
						ZonLogger.logError("ChattyCharacterManager", "smallImageId:" + owner.popImageId);
					}

					date = dm.getChattyImageDate(owner.imageId);
					if (date == null || !date.equals(owner.updateDate)) {
						owner.downloadQueue.add(new ChattyImage(this.owner, owner.imageId, 1, owner.updateDate));
						ZonLogger.logError("ChattyCharacterManager", "largeImageId:" + owner.imageId);
					}

					ZonLogger.logError("ChattyCharacterManager", "downloadImages:" + owner.downloadQueue.size());

					// With nothing to fetch, the character shows at once using the cached files.
					// Otherwise only the head is requested now, and the rest follow one per icon
					// response.
					if (owner.downloadQueue.size() == 0) {
						this.owner.showChatty();
						owner.downloading = false;
					} else {
						ChattyImage image = (ChattyImage) owner.downloadQueue.get(0);
						this.owner.downloadImage(image.getImageId());
					}

				} else {
					this.owner.downloading = false;
				}
			} else if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_IMAGE_ICON) {
				// アイコン画像取得.
				ZonLogger.logError("ChattyCharacterManager", "ZON_IMAGE_GET_IMAGE_ICON:" + response.isCompleted() + "," + response.getState());
				if (response.isCompleted()) {
					// The finished download is the queue head, because only the head is ever
					// requested.
					ChattyImage image = (ChattyImage) owner.downloadQueue.get(0);
					DataManager dm = new DataManager(this.owner.context);
					// Inserts a row for the id, then stores its type and update date, so a later
					// stamp response with the same date skips it.
					dm.insertChattyImage(image.getImageId());
					dm.updateChattyImage(image.getImageId(), image.getImageType(), image.getUpdateDate());
					owner.downloadQueue.remove(0);
					if (owner.downloadQueue.size() == 0) {
						this.owner.showChatty();
						owner.downloading = false;
					} else {
						ChattyImage downloadImage = (ChattyImage) owner.downloadQueue.get(0);
						this.owner.downloadImage(downloadImage.getImageId());
					}
				} else {
					// On a failed download the queue is left as is and showChatty is not called;
					// only downloading is cleared.
					this.owner.downloading = false;
				}
			}
		}
	}

    @Override
	protected boolean onTransfer(TransferInfo info) {
		// Transfers go on only while the manager is not paused.
		return !this.owner.paused;
	}
}
