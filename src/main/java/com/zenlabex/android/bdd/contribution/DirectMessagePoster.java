/*
 * Sends locally queued direct messages one at a time. send configures the client and calls
 * sendPendingPost, which posts the record returned by DataManager.getUniqueMessage;
 * MessagePostCallback handles each reply and calls sendPendingPost again, so the chain runs until
 * nothing is pending. sending marks an active chain, and cancelled makes the callback refuse
 * further transfers.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * DMを自動送信する機能を持つクラスです。
 */
public class DirectMessagePoster {

	/**
	 * このメッセージ送信処理を実行しているアプリです。
	 */
	BaseActivity context;

	/**
	 * ZONサーバへのアクセス手段を表すクラスです。
	 *
	 * @see ZonCommunicator
	 */
	private ZonCommunicator client;

	boolean cancelled = false;

	boolean sending = false;

	/**
	 * Receives the posted and failed results from MessagePostCallback; when null, the callback
	 * skips notification.
	 */
	MessagePostListener listener = null;

	/**
	 * {@link DirectMessagePoster}クラスの新しいインスタンスを
	 * 初期化します。
	 *
	 * @param context       この処理を実行しているアプリの状態
	 * @param listener      送信結果の通知先
	 */
	public DirectMessagePoster(BaseActivity context,
			MessagePostListener listener) {
		this.context = context;
		this.listener = listener;
		client = new ZonCommunicator(context);
	}

	/**
	 * サーバ接続設定を行います。
	 */
	private void configureClient() {
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(
						context.getApplicationContext());
		String apiKey = prefs.getString("api_key", "");
		String userId = prefs.getString("user_id", "");
		String userPassword = prefs.getString(
				"user_password",
				"");
		userPassword = ZonUtils.decryptSecondary(userPassword, context);
		String registrationId = GCMRegistrar.getRegistrationId(
				context);
		client.setServerUrl(AppUtils.getApiUrl());
		client.setConnectTimeout(10000);
		client.setReadTimeout(60000);
		client.setMemberId(userId);
		client.setPassword(userPassword);
		client.setGcmRegId(registrationId);
		client.setApVer(AppUtils.getAppVersion(context));
		client.setOsType(AppUtils.getPlatform());
		client.setOsVersion(AppUtils.getOsVersion());
		client.setDpiType(AppUtils.getDensityName(context));

		client.setApiKey(apiKey);
	}

	/**
	 * Posts through the client set up by configureClient in send, so send must run before this.
	 * Returns true only when a post was started, so callers clear sending on false.
	 */
	final boolean sendPendingPost() {
		DataManager mng = new DataManager(context);

		// 送信待ちになっているメッセージを探す
		MemberProfile post = mng.getUniqueMessage();
		boolean pending = false;
		if (post != null) {
			client.postDm(
					post.getEmail(),
					post.getGreeting(),
					post.getId(),
					null,
					null,
					null,
					null,
					null,
					null,
					null,
					post.getAvatar(),
					new MessagePostCallback(this));
			pending = true;
		}
		return pending;
	}

	/**
	 * メッセージ送信処理を行います。
	 */
	public void send() {
		// A second call while a chain is running does nothing; the running chain still picks up
		// newly queued messages because each step asks getUniqueMessage again.
		if (sending) {
			return;
		}

		cancelled = false;

		configureClient();

		sending = true;
		// With nothing pending no callback will run, so sending is cleared here instead.
		if (!sendPendingPost()) {
			sending = false;
		}
	}

	public void cancel() {
		cancelled = true;
	}
}
