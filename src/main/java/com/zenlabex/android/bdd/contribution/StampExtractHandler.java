/*
 * Receives the result of unpacking the stamp archive and rebuilds the local stamp tables from
 * stamp/image.json. On success it replaces all stamps, stores the all-read images, records the
 * check time and version, enables the ids gathered from the check reply and notifies the callback.
 * A result of -1 only clears the checking flag, and onStampFinished is sent for every message.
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

class StampExtractHandler extends ZonHandler {
	
	final CheckResponseListener listener;
	
	
	
	private final SharedPreferences.Editor editor;
	
	
	
	StampExtractHandler(CheckResponseListener listener, SharedPreferences.Editor editor)
	{
		this.listener = listener;
		this.editor = editor;
	}
	

	
	@Override
	public void handleMessage(Message msg)
	{
		ZonLogger.logError("StatusStampChecker", "extracting...:" + msg.what);
		
		// 1 means the archive was unpacked, -1 is handled below, and any other value reaches only
		// the final callback.
		if (msg.what == 1) {
			DataManager dataManager = new DataManager(listener.checker.context);
			FileManager fileManager = new FileManager(listener.checker.context);

			// Stamps are cleared before parsing, so a malformed file leaves only the entries
			// inserted before the failure.
			dataManager.clearStamps();

			String path = fileManager.ensureParentDir("stamp/image.json");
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
					// Only the first group of each image is used, and an empty group array throws
					// and ends the loop.
					JSONObject groupObject = groupsArray.getJSONObject(0);
					int groupId = groupObject.getInt("id");
					String groupName = groupObject.getString("name");
					String groupFile = groupObject.getString("tab_file");

					dataManager.insertStamp(
						id, title, file,
						groupId, groupName, groupFile);
				}

				// This is read after the stamps, so a failure earlier in the file skips the
				// all-read images too.
				JSONArray allReadImagesArray = json.getJSONArray("all_read_img");

				for (int i = 0; i < allReadImagesArray.length(); i++) {
					JSONObject imageObject = allReadImagesArray.getJSONObject(i);
					String id = imageObject.getString("id");
					String file = imageObject.getString("file");

					dataManager.insertAllReadImage(id, file);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			listener.checker.saveStampCheckTime();

			if (newVersion != null) {
				editor.putString("stamp_image_version", newVersion);
				editor.commit();
			}

			// These ids come from the check-stamp reply that CheckResponseListener collected, not
			// from image.json.
			for (Integer id : (ArrayList<Integer>)listener.checker.stampImageIds) {
				dataManager.enableStamp(id);
			}

			// The stamp result is reported through onStatusUpdated, with the version from the
			// check reply.
			if (listener.checker.callback != null) {
				listener.checker.callback.onStatusUpdated(
					listener.checker.newStampVersion,
					listener.checker.stampImageIds);
			}

		} else if (msg.what == -1) {
			listener.checker.checking = false;
		}

		if (listener.checker.callback != null) {
			listener.checker.callback.onStampFinished();
		}
	}
}
