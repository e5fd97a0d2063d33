/*
 * Downloads a queue of images one at a time, using the downloader's images list as the queue. The
 * head of the list is the image currently being fetched. When an image download completes, the
 * listener is told, the profile or group record gets the image's date, the pending download record
 * is deleted and the head is removed. Then the next head is requested into a profile/ or group/
 * path. onRequest sets the downloader's loading flag, and it is cleared when the queue empties or
 * a download fails. onTransfer stops work while the downloader is paused.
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
import com.zenlabex.android.bdd.zon.data.DownloadImageInfo;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * 画像取得リスナークラス
 */
class ImageFetchListener extends RequestInterceptor {
	// ImageDownloaderインスタンス
	final ImageDownloader activity;

	ImageFetchListener(ImageDownloader activity) {
		this.activity = activity;
	}

	@Override
	protected boolean onTransfer(TransferInfo info) {
		return !this.activity.paused;// pauseがtrueなら処理を中断する
	}

	@Override
	protected void onRequest(ZonRequest request) {
		// The flag is set on every request; only an empty queue or a failed image download clears
		// it.
		this.activity.loading = true;
	}

	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		if (response.getErrorCode() == 700) {
			// アップデートが必要な場合
			JSONObject jsonObject = response.getJson();
			String msg = null;
			String updateUrl = null;
			try {
				msg = jsonObject.optString("message", null);
				updateUrl = jsonObject.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(this.activity.context, msg,
					updateUrl);
			this.activity.context.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			SplashActivity.launchLogin(this.activity.context, true);
			this.activity.context.finishWithSuccess();
		} else if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_IMAGE) {
			if (response.isCompleted()) {
				// This requires a non-empty images list whose head is the image that was just
				// requested.
				DownloadImageInfo addInfo = (DownloadImageInfo) this.activity.images.get(0);
				if (addInfo.getProfileId() != null) {
					this.activity.listener.onImageStart(addInfo.getProfileId());
				} else if (addInfo.getGroupId() != null) {
					this.activity.listener.onImageEnd(addInfo.getGroupId());
				}
				DataManager dataManager = new DataManager(this.activity.context);
				FileManager fMan = new FileManager(this.activity.context);
				if (addInfo.getProfileId() != null) {
					// Only the profile date is given a real value here; the other arguments are
					// passed as null or -1.
					dataManager.updateMemberProfile(addInfo.getProfileId(), null, null, -1, null,
							-1, ZonUtils.formatDate(addInfo.getProfileDate()));
				} else if (addInfo.getGroupId() != null) {
					UserAccount group = dataManager.getGroup(addInfo.getGroupId());
					// The stored verified flag is kept, and becomes false when no group with that
					// id exists.
					dataManager.updateGroup(addInfo.getGroupId(), null, group != null && group.isVerified(),
							addInfo.getImageId(), ZonUtils.formatDate(addInfo
									.getGroupDate()));
				}
				dataManager.deleteDownloadImage(addInfo.getImageId());

				// The finished head is removed before the size check. For example, with 3 queued,
				// 2 remain and the new head is fetched next.
				this.activity.images.remove(0);
				// 次の画像を取得
				if (this.activity.images.size() > 0) {
					DownloadImageInfo info = (DownloadImageInfo) this.activity.images.get(0);
					// If the item has neither a profile id nor a group id, path stays null when
					// downloadImage is called.
					String path = null;
					if (info.getProfileId() != null) {
						path = fMan.ensureParentDir("profile" + File.separator
								+ info.getProfileId());
					} else if (info.getGroupId() != null) {
						path = fMan.ensureParentDir("group" + File.separator
								+ info.getGroupId());
					}
					this.activity.downloadImage(info.getImageId(), path);
				} else {
					this.activity.loading = false;
				}
			} else {
				// A failed download ends the chain, and the remaining items stay in the list.
				this.activity.loading = false;
			}
		}
	}
}
