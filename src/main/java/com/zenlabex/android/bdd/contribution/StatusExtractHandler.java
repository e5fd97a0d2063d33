/*
 * Receives the result of unpacking the status archive, rebuilds the local status table from
 * status/image.json, then starts the stamp phase. On success it replaces all statuses, records the
 * check time, stores the version only if parsing finished, enables the ids from the check reply
 * and notifies the callback. A result of -1 only clears the checking flag, and onStatusFinished is
 * sent for every message.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.os.Message;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonHandler;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatusExtractHandler extends ZonHandler {

	final CheckResponseListener listener;
	
	
	
	private final SharedPreferences.Editor editor;
	
	
	
	StatusExtractHandler(CheckResponseListener listener,
		SharedPreferences.Editor editor)
	{
		this.listener = listener;
		this.editor = editor;
	}
	

	
	@Override
	public void handleMessage(Message msg)
	{
		ZonLogger.logError("StatusStampChecker", "extracting...:" + msg.what);
		
		// 1 means the archive was unpacked; other values skip straight to the final callback.
		if (msg.what == 1) {
			DataManager dataManager = new DataManager(listener.checker.context);
			FileManager fileManager = new FileManager(listener.checker.context);

			// Clearing first makes the file a full replacement, though entries parsed before an
			// error stay inserted.
			dataManager.clearStatuses();

			String path = fileManager.ensureParentDir("status/image.json");
			JSONObject json = fileManager.readJsonFile(path);

			String newVersion = null;
			try {
				JSONArray imagesArray = json.getJSONArray("img");
				newVersion = json.getString("version");

				for (int i = 0; i < imagesArray.length(); i++) {
					JSONObject imageObject = imagesArray.getJSONObject(i);
					int id = imageObject.getInt("id");
					String title = imageObject.getString("name");
					String file = imageObject.getString("file");

					JSONArray groupsArray = imageObject.getJSONArray("group");
					// Each image takes its group data from the first element of its group array,
					// with separate back and front tab files.
					JSONObject groupObject = groupsArray.getJSONObject(0);
					int groupId = groupObject.getInt("id");
					String groupName = groupObject.getString("name");
					String backFile = groupObject.getString("tab_file_back");
					String frontFile = groupObject.getString("tab_file_front");

					dataManager.insertStatus(
						id, title, file,
						groupId, groupName, backFile, frontFile);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				newVersion = null;
			}

			listener.checker.saveStatusCheckTime();
			
			// The version is stored only when the whole file was parsed, so a malformed file causes
			// another download on the next check.
			if (newVersion != null) {
				editor.putString("status_image_version", newVersion);
				editor.commit();
			}

			// These ids were gathered from the check-status reply in CheckResponseListener and are
			// applied after the rebuild.
			for (Integer id : (ArrayList<Integer>)listener.checker.statusImageIds) {
				dataManager.enableStatus(id);
			}
			
			if (listener.checker.callback != null) {
				listener.checker.callback.onStatusUpdated(
					listener.checker.newStatusVersion,
					listener.checker.statusImageIds);
			}
			
			// Hands over to the stamp phase; only the success path continues the chain from here.
			listener.checker.checkStampIfStale();

		} else if (msg.what == -1) {
			listener.checker.checking = false;
		}
		
		if (listener.checker.callback != null) {
			listener.checker.callback.onStatusFinished();
		}
	}
}
