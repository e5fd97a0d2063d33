package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.ReadInfo;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;

/**
 * Sends the read reports stored in t_read_info one at a time. GroupPostReadCallback drops the head
 * entry when its request ends and sends the next one. busy blocks a second run while one is going;
 * GroupPostReadCallback.onTransfer reads paused.
 */
public class ReadInfoSender {

	BaseResultActivity context;
	private ZonCommunicator client;
	boolean busy = false;
	boolean paused = false;
	ArrayList<ReadInfo> readInfoList = null;

	public ReadInfoSender(BaseResultActivity context) {
		this.context = context;
		client = new ZonCommunicator(context);
	}

	/**
	 * Must run before sendNextReadInfo. Missing preferences fall back to "". The stored password is
	 * decrypted before it is set.
	 */
	public void configureClient() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		String apiKey = pref.getString("api_key", "");
		String memberId = pref.getString("user_id", "");
		String password = pref.getString("user_password", "");
		password = ZonUtils.decryptSecondary(password, context);
		String gcmRegId = GCMRegistrar.getRegistrationId(context);

		client.setServerUrl(AppUtils.getApiUrl());
		client.setConnectTimeout(10000);
		client.setReadTimeout(60000);
		client.setMemberId(memberId);
		client.setPassword(password);
		client.setGcmRegId(gcmRegId);
		client.setApVer(AppUtils.getAppVersion(context));
		client.setOsType(AppUtils.getPlatform());
		client.setOsVersion(AppUtils.getOsVersion());
		client.setDpiType(AppUtils.getDensityName(context));
		client.setApiKey(apiKey);
	}

	/**
	 * Company posts are reported through post_read_company, every other post through post_read.
	 */
	final void postReadInfo(String parentId, String groupId, boolean company) {
		ZonLogger.logDebug("ReadInfoSender", "postReadInfo:" + parentId + "," + groupId + "," + company);
		if (company) {
			client.popular(parentId, groupId, new GroupPostReadCallback(this));
		} else {
			client.postReadStatus(parentId, groupId, new GroupPostReadCallback(this));
		}
	}

	/**
	 * Starting clears any earlier pause. While a report is being sent, it does nothing more.
	 * Otherwise the stored reports are read again and the first one is sent.
	 */
	public void sendNextReadInfo() {
		paused = false;
		if (!busy) {
			DataManager dm = new DataManager(context);
			readInfoList = dm.getReadInfos();
			if (readInfoList.size() > 0) {
				ReadInfo readInfo = readInfoList.get(0);
				postReadInfo(readInfo.getPostId(), readInfo.getGroupId(), readInfo.isCompany());
			}
		}
	}

	/**
	 * Setting paused makes GroupPostReadCallback.onTransfer return false.
	 */
	public void pause() {
		paused = true;
	}

}
