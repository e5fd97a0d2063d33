/*
 * Fetches a user's original profile image into a local file, using a ZonCommunicator configured at
 * construction from stored preferences and device details. loadProfile writes to a path under
 * original_profile named by the user id, and hands completion to ProfileImageCheckCallback, which
 * receives this loader. The cancelled and busy flags are left for that callback; loadProfile
 * itself only clears cancelled, and it returns without starting while busy is true.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;

public class ProfileLoader {
	boolean cancelled = false;
	boolean busy = false;
	BaseResultActivity activity;
	ZonCommunicator client;
	ProfileLoadListener listener;
	
	public ProfileLoader(BaseResultActivity activity, ProfileLoadListener listener) {
		this.activity = activity;
		this.listener = listener;
		
    	final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    	String apiKey = sharedPref.getString("api_key", "");
		String userId = sharedPref.getString("user_id", "");
		String encodedPassword = sharedPref.getString("user_password", "");
		// The stored password is passed through ZonUtils.decryptSecondary before it is given to
		// the client.
		String userPassword = ZonUtils.decryptSecondary(encodedPassword, this.activity);
		String regId = GCMRegistrar.getRegistrationId(this.activity);
		
		client = new ZonCommunicator(activity);
		client.setServerUrl(AppUtils.getApiUrl());
		client.setConnectTimeout(10000);
		client.setReadTimeout(60000);
		client.setMemberId(userId);
		client.setPassword(userPassword);
		client.setGcmRegId(regId);
		client.setApVer(AppUtils.getAppVersion(this.activity));
		client.setOsType(AppUtils.getPlatform());
		client.setOsVersion(AppUtils.getOsVersion());
		client.setDpiType(AppUtils.getDensityName(this.activity));
		client.setApiKey(apiKey);
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	public void loadProfile(String userId) {
		if (busy) {
			// 実行中。
			return;
		}
		
		// Cleared on each new load so that a cancel of an earlier load does not stop this one.
		cancelled = false;
		
		FileManager manager = new FileManager(activity);
		// ensureParentDir receives the relative path original_profile/<userId> and returns the
		// path the client writes the image to.
		String outputFilePath = manager.ensureParentDir("original_profile" + File.separator + userId);
		client.getOriginalProfileImage(userId, outputFilePath, new ProfileImageCheckCallback(this));
	}
}
