/*
 * Refreshes the stored direct message contact list from the server. update configures a
 * ZonCommunicator from saved preferences and requests all members with a MemberUpdateCallback,
 * which writes the results and clears updating; cancelled is read by that callback before a
 * transfer starts.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * DMメッセージ一覧の更新機能を持つクラスです。
 */
public class DirectMessageMemberUpdater {

	/**
	 * このメッセージ更新処理を実行しているアプリです。
	 */
	BaseActivity context;

	/**
	 * ZONサーバへのアクセス手段を表すクラスです。
	 *
	 * @see ZonCommunicator
	 */
	private ZonCommunicator client;

	/**
	 * Set by cancel and reset by each update call; MemberUpdateCallback.onTransfer refuses the
	 * transfer while it is true.
	 */
	boolean cancelled = false;

	/**
	 * Blocks overlapping requests; MemberUpdateCallback sets it back to false when the member-list
	 * response has been handled.
	 */
	boolean updating = false;

	/**
	 * {@link DirectMessageMemberUpdater}クラスの新しいインスタンスを
	 * 初期化します。
	 *
	 * @param context       この処理を実行しているアプリの状態
	 */
	public DirectMessageMemberUpdater(BaseActivity context) {
		this.context = context;
		client = new ZonCommunicator(context);
	}

	/**
	 * サーバ接続設定を行います。
	 */
	private void configureClient() {
		// Credentials come from the default shared preferences with empty-string defaults, and the
		// stored password is passed through ZonUtils.decryptSecondary before use.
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
	 * メッセージ更新処理を行います。
	 */
	public void update() {
		if (updating) {
			return;
		}

		cancelled = false;

		// The client is configured again on every update, so changed preferences or a new
		// registration id apply to the next request.
		configureClient();

		updating = true;
		client.getAllMember(null, new MemberUpdateCallback(this));
	}

	public void cancel() {
		cancelled = true;
	}
}
