/*
 * Receives the result of extracting stamp.tar, which StampTarWorker starts. On what == 1 it reads
 * stamp/image.json and inserts each "img" entry through insertStamp, using only the entry's first
 * group. It then inserts each "all_read_img" entry through insertAllReadImage, stores the file's
 * version in activity.pendingSource and calls activity.checkUpdate. On what == -1 it closes the
 * progress dialog.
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

class StampStatusHandler extends ZonHandler {

	final UpdateProgressCallback owner;
	
	StampStatusHandler(UpdateProgressCallback owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message m) {
		ZonLogger.logError("UpdateActivity", "extracting...:" + m.what);
		if (m.what == 1) {
			// 解凍完了
			DataManager dataManager = new DataManager(this.owner.activity);
			FileManager fileManager = new FileManager(this.owner.activity);

			String path = fileManager.ensureParentDir("stamp/image.json");
			JSONObject json = fileManager.readJsonFile(path);
			try {
				JSONArray stamps = json.getJSONArray("img");
				// Read before any entry, so pendingSource is set even when a later entry fails to
				// parse.
				this.owner.activity.pendingSource = json.getString("version");
				for (int index = 0; index < stamps.length(); index += 1) {
					JSONObject entry = stamps.getJSONObject(index);
					int stampId = entry.getInt("id");
					String title = entry.getString("name");
					String file = entry.getString("file");
					JSONArray group = entry.getJSONArray("group");
					// An entry whose group array is empty throws here.
					JSONObject stampInfo = group.getJSONObject(0);
					int categoryId = stampInfo.getInt("id");
					String categoryTitle = stampInfo.getString("name");
					String categoryFile = stampInfo.getString("tab_file");
					dataManager.insertStamp(stampId, title, file, categoryId, categoryTitle, categoryFile);
				}

				JSONArray readImages = json.getJSONArray("all_read_img");
				for (int index = 0; index < readImages.length(); index += 1) {
					JSONObject entry = readImages.getJSONObject(index);
					String imageId = entry.getString("id");
					String file = entry.getString("file");
					dataManager.insertAllReadImage(imageId, file);
				}
			} catch (JSONException e) {
				// A single try covers both loops, so one bad entry stops every later insert,
				// including all all_read_img rows. Rows already inserted stay, and checkUpdate
				// still runs.
				e.printStackTrace();
			}

			// アップデートチェック
			this.owner.activity.checkUpdate();
		} else if (m.what == -1) {
			// エラー発生
			if (this.owner.activity.progressDialog != null) {
				this.owner.activity.progressDialog.dismiss();
				// Cleared so the next request builds a new dialog.
				this.owner.activity.progressDialog = null;
			}
		}
	}
}
