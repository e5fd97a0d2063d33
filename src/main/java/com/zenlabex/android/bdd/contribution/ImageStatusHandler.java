/*
 * Receives the result of extracting status.tar, which StatusTarWorker starts with this handler as
 * its target. On what == 1 it reads status/image.json, stores each image through
 * DataManager.insertStatus, records the file's version in activity.pendingTarget and then calls
 * activity.downloadStamp for the next step. On what == -1 it closes the shared progress dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.os.Message;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonHandler;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ImageStatusHandler extends ZonHandler {

	final UpdateProgressCallback owner;
	
	ImageStatusHandler(UpdateProgressCallback owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message m) {
		// Every message is logged, including values other than 1 and -1, which are otherwise
		// ignored.
		ZonLogger.logError("UpdateActivity", "extracting...:" + m.what);
		if (m.what == 1) {
			// 解凍完了
			DataManager dataManager = new DataManager(this.owner.activity);
			FileManager fileManager = new FileManager(this.owner.activity);

			String path = fileManager.ensureParentDir("status/image.json");
			JSONObject json = fileManager.readJsonFile(path);
			try {
				JSONArray images = json.getJSONArray("img");
				// pendingTarget is later saved as status_image_version by UpdateProgressCallback
				// once the status check succeeds.
				this.owner.activity.pendingTarget = json.getString("version");
				for (int index = 0; index < images.length(); index += 1) {
					try {
					JSONObject entry = images.getJSONObject(index);
					int imageId = entry.getInt("id");
					String title = entry.getString("name");
					String file = entry.getString("file");
					JSONArray group = entry.getJSONArray("group");
					// Only group[0] is used. An entry with an empty group array or a missing key is
					// skipped, and the remaining images are still stored.
					JSONObject stampInfo = group.getJSONObject(0);
					int categoryId = stampInfo.getInt("id");
					String categoryTitle = stampInfo.getString("name");
					String categoryBackFile = stampInfo.getString("tab_file_back");
					String categoryFrontFile = stampInfo.getString("tab_file_front");
					dataManager.insertStatus(imageId, title, file, categoryId, categoryTitle, categoryBackFile, categoryFrontFile);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				// A missing "img" or "version" key ends parsing here with no rows stored, yet
				// downloadStamp below still runs.
				e.printStackTrace();
			}

			// スタンプ情報ダウンロード
			this.owner.activity.downloadStamp();
		} else if (m.what == -1) {
			// エラー発生
			if (this.owner.activity.progressDialog != null) {
				this.owner.activity.progressDialog.dismiss();
				// Nulling the field makes the next UpdateProgressCallback.onRequest build a fresh
				// dialog, and the dismiss also fires ProgressDismissListener.
				this.owner.activity.progressDialog = null;
			}
		}
	}
}
