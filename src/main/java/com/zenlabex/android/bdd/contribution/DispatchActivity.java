/*
 * Acts as the launch router: on creation it records the running app version in default shared
 * preferences, migrates stored preferences when the version changed, copies the launch extras into
 * fields and then starts exactly one next screen. Migration runs before routing because it can set
 * require_data_update, which the router reads to choose UpdateActivity. The router reads the
 * launch context only through the fields, so onCreate fills them before calling it. Screens opened
 * after a URL scheme or notification launch get the NEW_TASK and CLEAR_TOP flags, and every launch
 * uses the fade transition.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;

import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.VersionComparator;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

public class DispatchActivity extends BaseActivity {
	/**
	 * Launch context copied from the intent extras in onCreate. Every field keeps these defaults
	 * when the intent carries no extras.
	 */
	private boolean schemeExecution = false;
	private boolean notificationExecution = false;
	private String joinGroupId = null;
	private String changeGroupId = null;
	private String postedParentId = null;
	private String commentedParentId = null;
	private boolean joinCompleted = false;
	private String joinedGroupName = null;
	private String notificationType = null;

	/**
	 * Chooses the next screen in priority order. An invalid_version equal to the running version
	 * wins, and a guide not yet shown comes next. After that come a missing password or
	 * unregistered profile (LoginActivity), a pending data update, a stored referrer group, an
	 * unknown join group, and a missing or unresolvable current group. Then a message or
	 * information notification type is checked, and MainActivity is the last case.
	 */
	private void routeToStartScreen() {
		DataManager dataManager = new DataManager(DispatchActivity.this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String currentVersion = AppUtils.getAppVersion(this);
		String invalidVersion = pref.getString("invalid_version", null);
		// Only this splash branch calls finish(); every other branch starts its screen and leaves
		// this activity in place.
		if (invalidVersion != null && invalidVersion.equals(currentVersion)) {
			Intent intent = new Intent(DispatchActivity.this, SplashActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		} else {
			boolean guideShown = pref.getBoolean("guide_shown", false);
			// Set to true only when a join group id arrived and the local store has no group with
			// that id; that case sends the user to GroupCheckActivity for it below.
			boolean validGroupId = false;
			if (joinGroupId != null) {
				UserAccount account = dataManager.getGroup(joinGroupId);
				if (account == null) {
					validGroupId = true;
				}
			}

			if (guideShown) {
				boolean profileRegistered = pref.getBoolean("profile_registered", false);
				boolean requireDataUpdate = pref.getBoolean("require_data_update", false);
				String userPassword = pref.getString("user_password", "");
				// The stored value is decrypted before the check, and a null result counts the
				// same as an empty password.
				userPassword = ZonUtils.decryptSecondary(userPassword, this);
				if (userPassword == null || userPassword.length() <= 0 || !profileRegistered) {
					Intent intent = new Intent(DispatchActivity.this, LoginActivity.class);
					if (schemeExecution || notificationExecution) {
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} else {
					boolean groupRegistered = pref.getBoolean("group_registered", false);
					String currentGroupId = pref.getString("current_group_id", null);
					String referrerGroupId = pref.getString("referrer_group_id", null);
					if (requireDataUpdate) {
						Intent intent = new Intent(DispatchActivity.this, UpdateActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else if (referrerGroupId != null) {
						Intent intent = new Intent(DispatchActivity.this, GroupCheckActivity.class);
						intent.putExtra("group_id", referrerGroupId);
						if (schemeExecution || notificationExecution) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else if (validGroupId) {
						Intent intent = new Intent(DispatchActivity.this, GroupCheckActivity.class);
						intent.putExtra("group_id", joinGroupId);
						if (schemeExecution || notificationExecution) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else if (joinCompleted || !groupRegistered || currentGroupId == null || dataManager.getGroup(currentGroupId) == null) {
						Intent intent = new Intent(DispatchActivity.this, GroupListActivity.class);
						if (schemeExecution || notificationExecution) {
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
						if (joinCompleted) {
							intent.putExtra("join_completed", true);
							intent.putExtra("joined_group_name", joinedGroupName);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} else {
						ZonLogger.logError("DispatchActivity", "notification_type:" + notificationType);
						// Only the message and information types have their own list screens; any
						// other notification type falls through to MainActivity.
						if (notificationType != null && (notificationType.equals(GCMIntentService.TYPE_MESSAGE) || notificationType.equals(GCMIntentService.TYPE_INFORMATION))) {
							Intent intent;
							if (notificationType.equals(GCMIntentService.TYPE_MESSAGE)) {
								intent = new Intent(DispatchActivity.this, DirectMessageListActivity.class);
							} else {
								intent = new Intent(DispatchActivity.this, InformationListActivity.class);
							}
							intent.putExtra("from_gcm", true);
							if (schemeExecution || notificationExecution) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}
							startActivity(intent);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						} else {
							Intent intent = new Intent(DispatchActivity.this, MainActivity.class);
							UserAccount account = dataManager.getGroup(currentGroupId);
							intent.putExtra("group_id", account.getId());
							intent.putExtra("group_name", account.getName());
							intent.putExtra("allow_join", account.isVerified());
							// These three values come straight from the launch extras and are null
							// when the intent had none.
							intent.putExtra("change_group_id", changeGroupId);
							intent.putExtra("posted_parent_id", postedParentId);
							intent.putExtra("commented_parent_id", commentedParentId);
							if (schemeExecution || notificationExecution) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							}
							startActivity(intent);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
					}
				}
			} else {
				Intent intent = new Intent(DispatchActivity.this, GuideActivity.class);
				intent.putExtra("initial", true);
				if (schemeExecution || notificationExecution) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		}
	}

	/**
	 * Migrates preferences written by an older version. The new version is saved first. Each
	 * threshold block then runs when VersionComparator returns zero or below for the old version
	 * against that threshold, so an old version that meets several thresholds runs each matching
	 * block in the order shown. A null old version skips every migration block.
	 */
	private void upgradePreferences(String oldVersion, String newVersion) {
		ZonLogger.logError("DispatchActivity", "old:" + oldVersion + ",new:" + newVersion);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("application_version", newVersion);
		editor.commit();

		if (oldVersion != null) {
			if (VersionComparator.compareVersions(oldVersion, "1.2.1") <= 0) {
				String statusImageVersion = pref.getString("status_image_version", null);
				String stampImageVersion = pref.getString("stamp_image_version", null);
				// A data update is forced only for users past the guide who lack either image
				// version key.
				if (statusImageVersion == null || stampImageVersion == null) {
					if (pref.getBoolean("guide_shown", false)) {
						editor.putBoolean("require_data_update", true);
						editor.commit();
					}
				}
			}
			if (VersionComparator.compareVersions(oldVersion, "1.3.6") <= 0) {
				if (pref.getBoolean("guide_shown", false)) {
					DataManager dataManager = new DataManager(DispatchActivity.this);
					// Stored date fields are converted and cached statuses and stamps cleared. The
					// image version and check date keys are removed along with that data, and
					// require_data_update is set.
					dataManager.convertDateFields();
					dataManager.clearStatuses();
					dataManager.clearStamps();

					String lastRefreshDate = pref.getString("last_refresh_date", null);
					// The last refresh date is parsed as a date-time and written back in the
					// date-only format.
					lastRefreshDate = ZonUtils.formatDate(ZonUtils.parseDateTime(lastRefreshDate));
					editor.putString("last_refresh_date", lastRefreshDate);
					editor.putBoolean("require_data_update", true);
					editor.remove("status_image_version");
					editor.remove("stamp_image_version");
					editor.remove("status_check_date");
					editor.remove("stamp_check_date");
					editor.commit();
				}
			}
			
			if (VersionComparator.compareVersions(oldVersion, "1.5.2") <= 0) {
				// The default is written only when no value exists yet, so a stored false is kept.
				if (!pref.contains("contribution_range_all_group")) {
					editor.putBoolean("contribution_range_all_group", true);
					editor.commit();
				}
			}

			if (VersionComparator.compareVersions(oldVersion, "1.6.3") <= 0) {
				// The generic sound and vibration values move to the message-specific keys. After
				// that, comment sound and vibration are switched off whatever they were before,
				// overriding the true defaults GCMIntentService uses when those keys are absent.
				if (pref.contains("use_notification_sound")) {
					editor.putBoolean("use_notification_message_sound", pref.getBoolean("use_notification_sound", true));
					editor.remove("use_notification_sound");
				}
				if (pref.contains("use_notification_vibration")) {
					editor.putBoolean("use_notification_message_vibration", pref.getBoolean("use_notification_vibration", true));
					editor.remove("use_notification_vibration");
				}
				editor.putBoolean("use_notification_comment_sound", false);
				editor.putBoolean("use_notification_comment_vibration", false);
				editor.commit();
			}
		}
	}

	/**
	 * Any result delivered to this activity finishes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	/**
	 * The order matters: version bookkeeping and migration come first, then extras into fields,
	 * then routing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dispatch);

		String currentVersion = AppUtils.getAppVersion(this);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String oldVersion = pref.getString("application_version", null);
		String invalidVersion = pref.getString("invalid_version", null);
		// application_version is rewritten here, but oldVersion still holds the value read before
		// the write, which is what migration needs.
		if (oldVersion == null || !oldVersion.equals(currentVersion)) {
			ZonLogger.logError("DispatchActivity", "version:" + currentVersion);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("application_version", currentVersion);
			editor.commit();
		}
		// When invalid_version is set, migration starts from it instead of from
		// application_version, and runs only if it differs from the running version. For example,
		// invalid_version 1.5.0 with running version 1.6.0 migrates from 1.5.0. An invalid_version
		// equal to the running version skips migration, and the router then opens SplashActivity.
		if (invalidVersion != null) {
			if (!invalidVersion.equals(currentVersion)) {
				upgradePreferences(invalidVersion, currentVersion);
			}
		} else {
			if (oldVersion == null || !oldVersion.equals(currentVersion)) {
				upgradePreferences(oldVersion, currentVersion);
			}
		}

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			schemeExecution = extras.getBoolean("scheme_execution", false);
			notificationExecution = extras.getBoolean("notification_execution", false);
			notificationType = extras.getString("notification_type");;
			joinGroupId = extras.getString("join_group_id");
			joinCompleted = extras.getBoolean("join_completed", false);
			joinedGroupName = extras.getString("joined_group_name");
			changeGroupId = extras.getString("change_group_id");
			postedParentId = extras.getString("posted_parent_id");
			commentedParentId = extras.getString("commented_parent_id");
		}
		routeToStartScreen();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_dispatch, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// A DataManager is created here only to call close on it before the base teardown.
		DataManager dataManager = new DataManager(this);
		dataManager.close();
		super.onDestroy();
	}
}
