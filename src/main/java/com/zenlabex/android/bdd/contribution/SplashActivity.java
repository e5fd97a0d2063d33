/*
 * Startup screen that checks whether the running version has been blocked, prepares push
 * registration, reads any deep link or push extras into fields, and then posts
 * LaunchDispatchRunnable after a one-second delay. A stored invalid version equal to the running
 * one shows an update dialog instead and schedules nothing. The static helpers let other screens
 * mark the current version invalid, or clear stored login state, before opening the splash or
 * login screen. Leaving the screen before the delay ends cancels the pending launch and finishes
 * the activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Window;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

public class SplashActivity extends Activity {
	/**
	 * Delay before the launch task runs, in milliseconds.
	 */
	private final int delayMillis = 1000;
	Handler handler = new Handler();
	Runnable launchTask = null;
	boolean hasDeepLink = false;
	boolean fromGcm = false;
	String groupId = null;
	String changeGroupId = null;
	String postedParentId = null;
	String commentedParentId = null;
	String notificationType = null;

	/**
	 * Prefers the message saved by launchUpdateRequired and falls back to a built-in string; OK
	 * and cancel both receive the saved update URL, which may be null.
	 */
	private void showUpdateRequired() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		String message = prefs.getString("require_update_message", null);
		String url = prefs.getString("update_url", null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(R.string.app_name);

		if (message != null) {
			dialog.setMessage(message);
		} else {
			dialog.setMessage(R.string.dialog_message_require_update);
		}

		dialog.setPositiveButton(android.R.string.ok, new SplashOkListener(
				this, url));
		dialog.setOnCancelListener(new SplashCancelListener(this, url));
		dialog.show();
	}

	/**
	 * Records the running version as invalid, so every later onCreate under that same version
	 * shows the update dialog.
	 */
	public static void launchUpdateRequired(Activity activity, String message,
			String url) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("invalid_version",
				AppUtils.getAppVersion(activity));
		editor.putString("require_update_message", message);
		editor.putString("update_url", url);
		editor.commit();

		activity.startActivity(new Intent(activity, SplashActivity.class));
	}

	/**
	 * Clears the saved password, both registration flags and the current group before opening
	 * login; with failure set the login screen also gets a retry message extra.
	 */
	public static void launchLogin(Activity activity, boolean failure) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("user_password", null);
		editor.putBoolean("profile_registered", false);
		editor.putBoolean("group_registered", false);
		editor.putString("current_group_id", null);
		editor.commit();

		Intent intent = new Intent(activity, LoginActivity.class);
		if (failure) {
			intent.putExtra("message",
					activity.getString(R.string.dialog_message_login_failure_for_retry));
		}
		activity.startActivity(intent);
	}

	final void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		String version = AppUtils.getAppVersion(this);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		String invalid = prefs.getString("invalid_version", null);
		// Compared against the running version, so after the app version changes the stored value
		// no longer blocks startup.
		if (invalid != null && invalid.equals(version)) {
			GCMRegistrar.unregister(this);
			showUpdateRequired();
		} else {

			String encryptedPassword = prefs.getString("user_password", "");
			String password = ZonUtils.decryptSecondary(encryptedPassword,
					this);
			// Push registration is attempted only for a user whose stored password decrypts to a
			// non-empty string.
			if (!TextUtils.isEmpty(password)) {
				try {
					// checkDevice and checkManifest can throw; either failure is logged and
					// startup continues without registering.
					GCMRegistrar.checkDevice(this);
					GCMRegistrar.checkManifest(this);
					String gcmRegistered = GCMRegistrar
							.getRegistrationId(this);
					// An empty registration id means the device has not registered yet; an
					// existing id is only logged.
					if (gcmRegistered.equals("")) {
						final String gcmSenderId = "YOUR_GCM_SENDER_ID";
						GCMRegistrar.register(this, gcmSenderId);
					} else {
						ZonLogger.logError("SplashActivity",
								"Already registered:" + gcmRegistered);
					}
				} catch (UnsupportedOperationException e) {
					ZonLogger.logError("SplashActivity", e.getMessage());
				} catch (IllegalStateException e) {
					ZonLogger.logError("SplashActivity", e.getMessage());
				}
			}

			Intent intent = getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				Uri uri = intent.getData();
				ZonLogger.logError("SplashActivity", "uri:" + uri.toString());
				// Expected link form: <scheme>://j/<5-character group id>
				String[] parts = uri.getSchemeSpecificPart().replace("//", "")
						.split("/");
				// For example a scheme-specific part of //j/AB12C becomes j/AB12C and splits into
				// [j, AB12C]; any other shape leaves groupId null.
				if (parts.length == 2) {
					String action = parts[0];
					String groupId = parts[1];
					if (action.equals("j") && groupId.length() == 5) {
						this.groupId = groupId;
						ZonLogger.logError("SplashActivity", "group:"
								+ this.groupId);
					}
				}
				// Set for every VIEW intent, even when the link yielded no group id.
				hasDeepLink = true;
			}

			Bundle extras = intent.getExtras();
			if (extras != null && extras.getBoolean("from_gcm")) {
				// Maps the push type to the notification to clear: types 1, 2 and 4 cancel id 1,
				// type 3 id 2, type 5 id 3, type 6 id 4, and any other type cancels id 0.
				int gcmNotificationId = 0;
				notificationType = extras.getString("type");
				if (notificationType.equals("1")) {
					gcmNotificationId = 1;
				} else if (notificationType.equals("2")
						|| notificationType.equals("4")) {
					gcmNotificationId = 1;
				} else if (notificationType.equals("3")) {
					gcmNotificationId = 2;
				} else if (notificationType.equals("5")) {
					gcmNotificationId = 3;
				} else if (notificationType.equals("6")) {
					gcmNotificationId = 4;
				}
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(gcmNotificationId);

				// These values are left in fields for the launch task, which is constructed with
				// this activity.
				fromGcm = true;
				changeGroupId = extras.getString("change_group_id");
				postedParentId = extras.getString("posted_parent_id");
				commentedParentId = extras.getString("commented_parent_id");

			}

			launchTask = new LaunchDispatchRunnable(this);
			handler.postDelayed(launchTask, delayMillis);
		}
	}

	@Override
	public void onStop() {
		// Removing the pending task means leaving within the first second launches nothing, and
		// finishing removes the splash from the back stack.
		handler.removeCallbacks(launchTask);
		finish();
		super.onStop();
	}
}
