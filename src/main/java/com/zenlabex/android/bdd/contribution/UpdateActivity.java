/*
 * Drives a required data update. onCreate builds an API client from stored credentials, clears the
 * statuses and stamps held by DataManager, and asks the user to confirm. The four request methods
 * each send one call through the shared client and report to the single statusCallback. showError
 * offers yes, no and cancel, each with its own listener.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.google.android.gcm.GCMRegistrar;

public class UpdateActivity extends com.zenlabex.android.bdd.contribution.BaseActivity {
	private com.zenlabex.android.bdd.zon.api.ZonCommunicator apiClient;
	ProgressDialog progressDialog = null;
	String pendingTarget = null;
	String pendingSource = null;
	private UpdateProgressCallback statusCallback = new UpdateProgressCallback(
			this);

	/**
	 * Every request below passes the same statusCallback, so results from all four calls arrive at
	 * that one object.
	 */
	final void checkUpdate() {
		apiClient.checkImageStatus(null, null, statusCallback);
	}

	/**
	 * Yes goes to UpdateRetryButtonListener, while No and cancel go to separate exit listeners.
	 */
	final void showError(int messageResId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_error);
		dialog.setMessage(messageResId);
		dialog.setPositiveButton(android.R.string.yes,
				new UpdateRetryButtonListener(this));
		dialog.setNegativeButton(android.R.string.no,
				new UpdateExitClickListener(this));
		dialog.setOnCancelListener(new UpdateExitCancelListener(this));
		dialog.show();
	}

	final void downloadUpdate() {
		apiClient.checkImageStamp(null, null, statusCallback);
	}

	final void downloadStatus() {
		com.zenlabex.android.bdd.zon.data.FileManager manager = new com.zenlabex.android.bdd.zon.data.FileManager(this);
		// Downloads use fixed temp names from FileManager, status.tar here and stamp.tar below, so
		// a repeated download targets the same path.
		String path = manager.getTempPath("status.tar");
		apiClient.getTarStatus(null, path, statusCallback);
	}

	final void downloadStamp() {
		com.zenlabex.android.bdd.zon.data.FileManager manager = new com.zenlabex.android.bdd.zon.data.FileManager(this);
		String path = manager.getTempPath("stamp.tar");
		apiClient.getImageTarStamp(null, path, statusCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		String apiKey = prefs.getString("api_key", "");
		String userId = prefs.getString("user_id", "");
		String secret = prefs.getString("user_password", "");
		secret = com.zenlabex.android.bdd.zon.util.ZonUtils.decryptSecondary(secret, this);
		String gcmRegId = GCMRegistrar.getRegistrationId(this);

		apiClient = new com.zenlabex.android.bdd.zon.api.ZonCommunicator(this);
		apiClient.setServerUrl(com.zenlabex.android.bdd.zon.data.AppUtils.getApiUrl());
		// 10 seconds to connect and 60 seconds to read.
		apiClient.setConnectTimeout(10000);
		apiClient.setReadTimeout(60000);
		apiClient.setMemberId(userId);
		apiClient.setPassword(secret);
		apiClient.setGcmRegId(gcmRegId);
		apiClient.setApVer(com.zenlabex.android.bdd.zon.data.AppUtils.getAppVersion(this));
		apiClient.setOsType(com.zenlabex.android.bdd.zon.data.AppUtils.getPlatform());
		apiClient.setOsVersion(com.zenlabex.android.bdd.zon.data.AppUtils.getOsVersion());
		apiClient.setDpiType(com.zenlabex.android.bdd.zon.data.AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		com.zenlabex.android.bdd.zon.data.DataManager manager = new com.zenlabex.android.bdd.zon.data.DataManager(this);
		// Statuses and stamps are cleared before the user confirms, so cancelling the dialog
		// leaves both empty.
		manager.clearStatuses();
		manager.clearStamps();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.dialog_title_confirm);
		dialog.setMessage(R.string.dialog_message_confirm_require_update);
		// Confirming goes to UpdateRetryClickListener and cancelling to UpdateRetryCancelListener;
		// the dialog has no negative button.
		dialog.setPositiveButton(android.R.string.yes,
				new UpdateRetryClickListener(this));
		dialog.setOnCancelListener(new UpdateRetryCancelListener(this));
		dialog.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_update, menu);
		return true;
	}
}
