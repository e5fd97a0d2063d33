/*
 * Decides at random whether to show the talking character, fetches its message and two images, and
 * times how long it stays up. start reads the probability and duration from preferences and, on a
 * hit, configures the API and requests a stamp. ChattyResponseHandler then fills the message and
 * image fields, queues each image whose stored date differs, and downloads them one at a time into
 * a chatty folder before calling showChatty. showChatty passes the local paths to the
 * ChattyListener and posts ChattyStopRunnable to hide it after duration seconds; stop and pause
 * cancel that post.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

public class ChattyCharacterManager {

	/**
	 * ZONモバイルのAPIクラス.
	 */
	private ZonCommunicator api;

	/**
	 * コンテキスト.
	 */
	BaseActivity context;

	/**
	 * レスポンスハンドラー.
	 */
	private RequestInterceptor responseHandler =
            new ChattyResponseHandler(this);

	/**
	 * リスナー.
	 */
	private ChattyListener listener;

	/**
	 * paused makes the response handler's onTransfer return false. downloading is true while a
	 * stamp request or image queue is in progress, and it blocks a new fetch in start.
	 */
	boolean paused = false;
	boolean downloading = false;

	/**
	 * Both are loaded from preferences in start; a value of 0 for either disables the character.
	 */
	private int probability = 0;
	private int duration = 0;
	private boolean running = false;
	private Handler handler = null;
	private final Runnable stopRunnable= new ChattyStopRunnable(this);

	String message = null;
	String popImageId = null;
	String popUpdateDate = null;
	String imageId = null;
	String updateDate = null;

	/**
	 * Raw list of ChattyImage entries still to fetch; the head is the one being downloaded.
	 */
	ArrayList downloadQueue = new ArrayList();

	public ChattyCharacterManager(BaseActivity context, ChattyListener listener) {
		this.context = context;
		this.listener = listener;
		api = new ZonCommunicator(context);
	}

	private void requestStamp(String groupId, String tabId) {
		api.stampSpeak(groupId, tabId, responseHandler);
	}

	/**
	 * Builds a path under a chatty subdirectory named by the image id. The same path is used as
	 * the download target and as the path passed to onShow, so the two match.
	 */
	private String buildPath(String name) {
		FileManager fm = new FileManager(context);
		String path = fm.ensureParentDir("chatty" + File.separator
				+ name);
		return path;
	}

	/**
	 * Must run before a request. It sets the server URL, the timeouts 10000 and 60000, the stored
	 * user id and decrypted password, the push registration id, and device details.
	 */
	private void configureApi() {
		// API初期化.
		Context appContext = context.getApplicationContext();
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
		final String apiKey = preferences.getString("api_key", "");
		final String userId = preferences.getString("user_id", "");
		final String enc_pass = preferences.getString("user_password", "");
		final String password = ZonUtils.decryptSecondary(enc_pass, this.context);
		final String gcmRegId = GCMRegistrar.getRegistrationId(this.context);
		api.setServerUrl(AppUtils.getApiUrl());
		api.setConnectTimeout(10000);
		api.setReadTimeout(60000);
		api.setMemberId(userId);
		api.setPassword(password);
		api.setGcmRegId(gcmRegId);
		api.setApVer(AppUtils.getAppVersion(this.context));
		api.setOsType(AppUtils.getPlatform());
		api.setOsVersion(AppUtils.getOsVersion());
		api.setDpiType(AppUtils.getDensityName(this.context));
		api.setApiKey(apiKey);
	}

	final void downloadImage(String imageId) {
		String fileName = buildPath(imageId);
		api.getImageIcon(imageId, fileName, responseHandler);
	}

	final void showChatty() {
		running = true;
		listener.onShow(listener, buildPath(popImageId), buildPath(imageId), message);
		if (handler == null)
			handler = new Handler();
		// duration is in seconds: 5 gives a 5000 ms delay before ChattyStopRunnable hides the
		// character.
		handler.postDelayed(stopRunnable, duration * 1000);
	}

	final void hideChatty() {
		running = false;
		listener.onHide(listener);
	}

	/**
	 * Cancels a pending hide without calling onHide; the handler is dropped and recreated on the
	 * next show.
	 */
	public void stop() {
		running = false;
		if (handler != null) {
			handler.removeCallbacks(stopRunnable);
			handler = null;
		}
	}

	public void start(String groupId) {

		// While the character is shown, another start only restarts the hide timer from now and
		// fetches nothing.
		if (this.running) {
			if (handler == null)
				handler = new Handler();
			handler.removeCallbacks(stopRunnable);
			handler.postDelayed(stopRunnable, duration * 1000);
		} else {

			Context appContext = context.getApplicationContext();
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
			probability = preferences.getInt("chatty_character_probability", 0);
			duration = preferences.getInt("chatty_character_duration", 0);

			// Fetches only when no round is downloading, both settings are non-zero and the random
			// draw returns 0.
			if (downloading == false && probability != 0 && duration != 0
					&& ZonUtils.randomInt(probability) == 0) {

				configureApi();

				DataManager dm = new DataManager(context);
				String stampTabId = dm.getFirstStampCategoryId();
				// Clears the previous round's data so the response handler starts from an empty
				// queue.
				message = null;
				popImageId = null;
				imageId = null;
				downloadQueue.clear();
				ZonLogger.logError("ChattyCharacterManager", "stampTabId:" + stampTabId);
				// Unpauses before the request, since onTransfer returns false while paused.
				paused = false;
				requestStamp(groupId, stampTabId);
			}
		}

	}

	/**
	 * Sets paused so onTransfer refuses further transfers, and cancels the pending hide.
	 */
	public void pause() {
		paused = true;
		if (handler != null) {
			handler.removeCallbacks(stopRunnable);
			handler = null;
		}
	}

}
