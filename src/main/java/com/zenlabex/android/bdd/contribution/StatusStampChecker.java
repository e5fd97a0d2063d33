/*
 * Runs a two-phase check that keeps local status and stamp images in line with the server. Each
 * phase is skipped while its last check is younger than a stored interval. start() loads request
 * settings and saved versions, resets per-run state and begins with status. CheckResponseListener
 * and the extract handlers then call back into downloadStatus, downloadStamp, the save methods and
 * checkStampIfStale, all sharing this object's fields. checking blocks a second start() while a
 * chain runs, and cancel() only sets a flag that the listener reads during transfers.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;
import java.util.Date;

public class StatusStampChecker {

	BaseActivity context;
	
	ImageCheckCallback callback;
	
	private ZonCommunicator apiClient;
	
	/**
	 * Set by cancel(), reset by start(), and read in CheckResponseListener.onTransfer.
	 */
	boolean cancelled;
	
	/**
	 * True from the first request until a branch of the chain clears it; start() does nothing
	 * while it is set.
	 */
	boolean checking;
	
	/**
	 * Versions loaded from preferences at start() and sent with the check requests.
	 */
	String savedStatusVersion;
	
	String savedStampVersion;
	
	/**
	 * Versions reported by the latest check replies; null until a reply parses.
	 */
	String newStatusVersion;
	
	String newStampVersion;
	
	/**
	 * Image ids from the check replies, cleared at each start() and later enabled by the extract
	 * handlers.
	 */
	ArrayList statusImageIds;
	
	ArrayList stampImageIds;
	
	
	
	private CheckResponseListener responseListener;
	
	
	
	public StatusStampChecker(
		BaseActivity context,
		ImageCheckCallback callback)
	{
		this.cancelled = false;
		this.checking = false;
		this.savedStatusVersion = null;
		this.savedStampVersion = null;
		this.newStatusVersion = null;
		this.newStampVersion = null;
		this.statusImageIds = new ArrayList();
		this.stampImageIds = new ArrayList();
		this.responseListener = new CheckResponseListener(this);

		this.context = context;
		this.callback = callback;
		
		this.apiClient = new ZonCommunicator(context);
	}



	final void downloadStatus(String newVersion)
	{
		if (callback != null) {
			// Passes the field newStatusVersion; the listener, the only shown caller, passes that
			// same field as the argument.
			callback.onStatusDownloading(newStatusVersion);
		}
		
		FileManager fileManager = new FileManager(context);
		// The tar path must match the one StatusTarRunnable extracts from.
		String tarPath = fileManager.getTempPath("status.tar");
		apiClient.getTarStatus(newVersion, tarPath, responseListener);
	}
	
	
	
	final void downloadStamp(String newVersion)
	{
		if (callback != null) {
			callback.onStampDownloading(newStampVersion);
		}
		
		FileManager fileManager = new FileManager(context);
		String tarPath = fileManager.getTempPath("stamp.tar");
		apiClient.getImageTarStamp(newVersion, tarPath, responseListener);
	}
	

	
	private void applyRequestSettings()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
			context.getApplicationContext());
		String apiKey = sharedPref.getString("api_key", "");
		String memberId = sharedPref.getString("user_id", "");
		String encryptedPassword = sharedPref.getString("user_password", "");
		String password = ZonUtils.decryptSecondary(encryptedPassword, context);
		String regId = GCMRegistrar.getRegistrationId(context);
		
		apiClient.setServerUrl(AppUtils.getApiUrl());
		// 10 seconds to connect and 60 seconds to read, given in milliseconds.
		apiClient.setConnectTimeout(10 * 1000);
		apiClient.setReadTimeout(60 * 1000);
		apiClient.setMemberId(memberId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(regId);
		apiClient.setApVer(AppUtils.getAppVersion(context));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(context));
		apiClient.setApiKey(apiKey);
	}

	
	
	private void checkStatusIfStale()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
			context.getApplicationContext());
		String checkedString = sharedPref.getString("status_check_date", null);
		Date checkedDate = ZonUtils.parseDateWithFormats(checkedString);
		
		
		// The interval is in seconds, one day by default.
		int checkInterval = sharedPref.getInt("status_stamp_check_interval", 86400);
		ZonLogger.logError("StatusStampChecker", "check interval:" + checkInterval);
		
		// Example: with the default 86400 the limit is 86,400,000 ms. A check saved 23 hours ago
		// skips straight to stamps, while one saved 25 hours ago, or a date that parses to null,
		// sends a request to the server.
		if (checkedDate != null &&
			(new Date().getTime() - checkedDate.getTime() <= checkInterval * 1000)) {
			checkStampIfStale();
		} else {
			apiClient.checkImageStatus(
				savedStatusVersion,
				null,
				responseListener);
		}
	}
	

	
	final void checkStampIfStale()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
			context.getApplicationContext());
		String checkedString = sharedPref.getString("stamp_check_date", null);
		Date checkedDate = ZonUtils.parseDateWithFormats(checkedString);
		
		int checkInterval = sharedPref.getInt("status_stamp_check_interval", 86400);
		ZonLogger.logError("StatusStampChecker", "check interval:" + checkInterval);
		
		if (checkedDate != null &&
			(new Date().getTime() - checkedDate.getTime() <= checkInterval * 1000)) {
			// Stamps are fresh, so the whole chain ends here.
			checking = false;
		} else {
			apiClient.checkImageStamp(
				savedStampVersion,
				null,
				responseListener);
		}
	}
	

	
	final void saveStatusCheckTime()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
			context);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The stale checks read this string back through ZonUtils.parseDateWithFormats.
		String nowString = ZonUtils.formatDate(new Date());
		editor.putString("status_check_date", nowString);
		editor.commit();
	}
	
	
	
	final void saveStampCheckTime()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
			context);
		SharedPreferences.Editor editor = sharedPref.edit();
		String nowString = ZonUtils.formatDate(new Date());
		editor.putString("stamp_check_date", nowString);
		editor.commit();
	}
	
	
	
	public void start()
	{
		// A call while a chain is running is ignored.
		if (!checking) {
			cancelled = false;
			
			applyRequestSettings();
			
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
				context.getApplicationContext());
			savedStatusVersion = sharedPref.getString("status_image_version", null);
			savedStampVersion = sharedPref.getString("stamp_image_version", null);
			
			ZonLogger.logError("StatusStampChecker", "check start");
			ZonLogger.logError("StatusStampChecker", "status:" + savedStatusVersion);
			ZonLogger.logError("StatusStampChecker", "stamp:" + savedStampVersion);
			
			// Per-run results are reset so a new run never reuses the last run's versions or ids.
			newStatusVersion = null;
			newStampVersion = null;
			statusImageIds.clear();
			stampImageIds.clear();
			
			checkStatusIfStale();
		}
	}
	
	
	
	public void cancel()
	{
		// Only sets the flag; CheckResponseListener.onTransfer acts on it.
		cancelled = true;
	}
}
