/*
 * Exercises, under Robolectric and against the test server, the settings reached from the main
 * screen's "other" menu, the notices list, and log out, data reset and account deletion. Most
 * tests make a new member with one group, enter the main screen through AppTestSupport.enterMain
 * and open SettingActivity through chooseOtherMenu. Items are tapped by finding their Preference
 * in the settings ListView, and click returns any intent started for a result. Results of screens
 * started for a result are handed back by hand through receiveResult, as closeSettings does.
 * Pushes go straight to GCMIntentService and are awaited by counting its "gcm" broadcasts before
 * the notification manager shadow is read.
 */
package com.zenlabex.android.bdd.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.CompanyItem;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.InformationItem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings reached from the main screen's menu, the notices, log out, reset and delete. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Shared by newMemberWithGroup, enterMain and the refused login after deletion, so every
	 * member here logs in with it.
	 */
	private static final String PASSWORD = "password1";

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void eachSettingsItemOpensItsScreen() {
		// Each item's intent is checked first, then started through opens, which fails if the
		// screen finishes at once.
		String id = newMemberWithGroup();
		SettingActivity settings = openSettings(enterMain(id));

		Intent intent = click(settings, "change_profile");
		// The profile item reuses the register screen, opened with edit set to true.
		assertTrue(intent.getBooleanExtra("edit", false));
		opens(ProfileRegisterActivity.class, intent);
		intent = click(settings, "change_password");
		// The password screen is told whose password to change through user_id.
		assertEquals(id, intent.getStringExtra("user_id"));
		opens(PasswordChangeActivity.class, intent);
		opens(QuestionAnswerChangeActivity.class, click(settings, "change_qa"));
		opens(SettingNotificationEffectActivity.class, click(settings, "notification_effect"));
		// the company display ("user info") asks the server first
		intent = companyScreen(settings);
		assertEquals("ZON Information", ((CompanyItem) ((List<?>) intent.getSerializableExtra("companies")).get(0)).getName());
		opens(SettingCompanyUserActivity.class, intent);

		// display mode: choosing the timeline comes back to the settings, which show it and disable
		// the items that only the status list has
		assertEquals("ステータス一覧", settings.findPreference("main_display_mode").getSummary());
		intent = click(settings, "main_display_mode");
		SettingMainDisplayModeActivity modes = opens(SettingMainDisplayModeActivity.class, intent);
		ListView list = modes.findViewById(R.id.listView1);
		// Row 1 is the timeline. The change button finishes the screen, and its result is then
		// handed to the settings by hand.
		clickRow(list, 1);
		modes.findViewById(R.id.change_button).performClick();
		AppTestSupport.waitUntil("display mode chosen", modes::isFinishing);
		shadowOf(settings).receiveResult(intent, shadowOf(modes).getResultCode(), shadowOf(modes).getResultIntent());
		assertEquals("タイムライン", settings.findPreference("main_display_mode").getSummary());
		// With the timeline chosen, the two items that only the status list uses are disabled.
		assertFalse(settings.findPreference("show_information").isEnabled());
		assertFalse(settings.findPreference("show_always_top").isEnabled());
	}

	@Test
	public void switchesAreWhatTheAppThenFollowsAndPopupsCanBeAskedAgain() {
		MainActivity main = enterMain(newMemberWithGroup());
		SettingActivity settings = openSettings(main);

		// Each tap flips the stored switch. While it is off, a notice push posts nothing; after
		// the second tap, the same push posts one notification.
		click(settings, "enable_notification");
		assertFalse(prefs().getBoolean("enable_notification", true));
		push(GCMIntentService.TYPE_INFORMATION);
		assertEquals(0, shadowOf(notifications()).size());
		click(settings, "enable_notification");
		push(GCMIntentService.TYPE_INFORMATION);
		assertEquals(1, shadowOf(notifications()).size());

		// a display switch is read again by the main screen when the settings close
		assertTrue(main.allReadAnimation);
		click(settings, "enable_all_read_animation");
		// icon_layout acts as the back control and finishes the settings. closeSettings then
		// passes the result on, so the main screen reads the switch again.
		settings.findViewById(R.id.icon_layout).performClick();
		assertTrue(settings.isFinishing());
		closeSettings(main, settings);
		assertFalse(main.allReadAnimation);

		// The four flags are set to true so that a reset is seen as removal: contains must turn
		// false, not merely the value.
		prefs().edit().putBoolean("phone_use_no_confirm", true).putBoolean("image_expire_no_confirm", true)
				.putBoolean("group_list_no_confirm", true).putBoolean("status_post_no_confirm", true).commit();
		settings = openSettings(main);
		click(settings, "reset_popup");
		clickOk();
		for (String key : new String[] { "phone_use_no_confirm", "image_expire_no_confirm", "group_list_no_confirm",
				"status_post_no_confirm" }) {
			assertFalse(key, prefs().contains(key));
		}
	}

	@Test
	public void aChangedNotificationEffectIsWhatAPushThenFollows() {
		SettingActivity settings = openSettings(enterMain(newMemberWithGroup()));
		SettingNotificationEffectActivity effects = AppTestSupport.start(SettingNotificationEffectActivity.class,
				click(settings, "notification_effect"));
		ListView list = effects.findViewById(R.id.listView1);
		// rows 12..15: the operator notice header, then its sound, vibration and LED
		assertEquals("事務局からのお知らせ",
				((TextView) row(list, 12).findViewById(R.id.title_text_view)).getText().toString());
		// Row 13, the notice sound, starts ticked. Tapping rows 13 and 15 turns the notice sound
		// and LED off.
		assertTrue(list.isItemChecked(13));
		clickRow(list, 13);
		clickRow(list, 15);
		assertFalse(prefs().getBoolean("use_notification_information_sound", true));
		assertFalse(prefs().getBoolean("use_notification_information_led", true));

		push(GCMIntentService.TYPE_INFORMATION);
		// Sound and the lights flag are off, but vibration, which was left on, is still in the
		// defaults.
		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertNull(posted.sound);
		assertEquals(0, posted.flags & Notification.FLAG_SHOW_LIGHTS);
		assertEquals(Notification.DEFAULT_VIBRATE, posted.defaults & Notification.DEFAULT_VIBRATE);

		// A third tap on row 13 turns the sound back on, so the next notice carries the pippi
		// resource uri.
		clickRow(list, 13);
		push(GCMIntentService.TYPE_INFORMATION);
		posted = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("android.resource://" + effects.getPackageName() + "/" + R.raw.pippi, String.valueOf(posted.sound));
	}

	@Test
	public void companyDisplayChangeIsPostedAndReadBackFromTheServer() {
		SettingActivity settings = openSettings(enterMain(newMemberWithGroup()));
		SettingCompanyUserActivity companies = AppTestSupport.start(SettingCompanyUserActivity.class, companyScreen(settings));
		ListView list = companies.findViewById(R.id.listView1);
		// the "show all" row, then the company
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("ZON Information", ((TextView) row(list, 1).findViewById(R.id.text1)).getText().toString());
		assertTrue(list.isItemChecked(0));
		assertTrue(list.isItemChecked(1));
		View change = companies.findViewById(R.id.change_button);
		// Change stays disabled until something differs from what was loaded.
		assertFalse(change.isEnabled());

		// Unticking the company enables change. After it is posted, companyScreen asks the server
		// again and the company comes back disabled.
		shadowOf(list).performItemClick(1);
		assertTrue(change.isEnabled());
		change.performClick();
		AppTestSupport.waitUntil("display company posted", companies::isFinishing);

		List<?> read = (List<?>) companyScreen(settings).getSerializableExtra("companies");
		assertFalse(((CompanyItem) read.get(0)).isEnabled());
	}

	@Test
	public void companyScreenHidingAllAndLeavingWithUnsavedChanges() {
		SettingActivity settings = openSettings(enterMain(newMemberWithGroup()));
		SettingCompanyUserActivity companies = AppTestSupport.start(SettingCompanyUserActivity.class, companyScreen(settings));
		ListView list = companies.findViewById(R.id.listView1);

		// unticking "show all" greys the company rows out, and leaving then asks before dropping it
		shadowOf(list).performItemClick(0);
		assertFalse(list.getAdapter().isEnabled(1));
		assertFalse(row(list, 1).findViewById(R.id.text1).isEnabled());
		// Leaving with an unsaved change asks first instead of finishing. Idling after the
		// negative answer runs any work it posted, and the screen must still be open.
		companies.findViewById(R.id.icon_layout).performClick();
		assertFalse(companies.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(companies.isFinishing());

		// Saving and reopening shows "show all" unticked, which proves the choice came back from
		// the server.
		companies.findViewById(R.id.change_button).performClick();
		AppTestSupport.waitUntil("display company posted", companies::isFinishing);
		SettingCompanyUserActivity again = AppTestSupport.start(SettingCompanyUserActivity.class, companyScreen(settings));
		ListView listAgain = again.findViewById(R.id.listView1);
		assertFalse(listAgain.isItemChecked(0));
		// without changes the screen closes at once
		again.findViewById(R.id.icon_layout).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void noticesListAndOneOpens() {
		MainActivity main = enterMain(newMemberWithGroup());
		// Index 1 of the "other" menu is the notices.
		Intent intent = chooseOtherMenu(main, 1);
		assertEquals(InformationListActivity.class.getName(), intent.getComponent().getClassName());
		InformationListActivity notices = AppTestSupport.start(InformationListActivity.class, intent);
		ListView list = notices.findViewById(R.id.information_list_view);
		// The list fills from the server, so the test waits for any row.
		AppTestSupport.waitUntil("notices", () -> list.getAdapter().getCount() > 0);
		// the "News" header and the two notices for every OS or Android; the iOS-only one is left out
		assertEquals(3, list.getAdapter().getCount());
		InformationItem header = (InformationItem) list.getAdapter().getItem(0);
		assertNull(header.getParentId());
		assertEquals("News", header.getTitle());
		InformationItem notice = (InformationItem) list.getAdapter().getItem(2);
		// The notice at position 2 starts with its new marker shown.
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.new_image_view).getVisibility());

		shadowOf(list).performItemClick(2);
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it found.
		AppTestSupport.waitUntil("notice detail", () -> (next[0] = AppTestSupport.nextStarted(notices)) != null);
		assertEquals(InformationActivity.class.getName(), next[0].getComponent().getClassName());
		InformationActivity detail = AppTestSupport.start(InformationActivity.class, next[0]);
		assertEquals("News", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		assertEquals(notice.getTitle(), ((TextView) detail.findViewById(R.id.title_text_view)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.body_text_view)).getText().length() > 0);
		// once read, the notice is no longer marked new
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.new_image_view).getVisibility());
	}

	@Test
	public void logOutEndsAtLoginAndTheNextStartAsksForLogin() {
		String id = newMemberWithGroup();
		MainActivity main = enterMain(id);
		// Read before logging out so the server can be asked about the old session afterwards.
		String apiKey = prefs().getString("api_key", null);
		SettingActivity settings = openSettings(main);
		click(settings, "logout");
		clickOk();
		AppTestSupport.waitUntil("logged out", settings::isFinishing);
		// Result code 2 is what the main screen turns into the login screen here; deletion below
		// uses 3.
		assertEquals(2, shadowOf(settings).getResultCode());

		assertEquals(LoginActivity.class.getName(), closeSettings(main, settings).getComponent().getClassName());
		// Log out drops the password and current group but keeps user_id.
		assertNull(prefs().getString("user_password", null));
		assertNull(prefs().getString("current_group_id", null));
		assertEquals(id, prefs().getString("user_id", null));
		// the server forgot the session (its gcm id posted empty)
		assertEquals(500, rawCall("zon_member/get_profile", apiKey, id).optInt("error_code"));

		// Starting again through the splash screen also ends at login.
		assertEquals(LoginActivity.class.getName(), AppTestSupport.startFromSplash().getComponent().getClassName());
	}

	@Test
	public void resetDataClearsTheLocalData() {
		String id = newMemberWithGroup();
		MainActivity main = enterMain(id);
		// The local store has groups before the reset, so emptiness afterwards shows the reset
		// cleared them.
		assertFalse(new DataManager(main).getGroups().isEmpty());
		SettingActivity settings = openSettings(main);
		click(settings, "reset_data");
		clickOk();
		AppTestSupport.waitUntil("reset", settings::isFinishing);

		assertEquals(LoginActivity.class.getName(), closeSettings(main, settings).getComponent().getClassName());
		assertTrue(new DataManager(main).getGroups().isEmpty());
		// Reset keeps user_id and guide_shown but removes api_key and the password.
		assertEquals(id, prefs().getString("user_id", null));
		assertTrue(prefs().getBoolean("guide_shown", false));
		assertFalse(prefs().contains("api_key"));
		assertFalse(prefs().contains("user_password"));
	}

	@Test
	public void deletedAccountCanNoLongerLogIn() {
		String id = newMemberWithGroup();
		MainActivity main = enterMain(id);
		SettingActivity settings = openSettings(main);
		click(settings, "delete_user");
		clickOk();
		AppTestSupport.waitUntil("account deleted", settings::isFinishing);
		assertEquals(3, shadowOf(settings).getResultCode());

		assertEquals(LoginActivity.class.getName(), closeSettings(main, settings).getComponent().getClassName());
		// Deletion shows its toast and removes user_id.
		assertEquals(main.getString(R.string.dialog_message_delete_user), ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("user_id", null));

		// Clearing lets nextStarted(login) below see only what the refused login might start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		LoginActivity login = AppTestSupport.start(LoginActivity.class);
		((EditText) login.findViewById(R.id.id_edit_text)).setText(id);
		((EditText) login.findViewById(R.id.password_edit_text)).setText(PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		AppTestSupport.waitUntil("login refused", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "The ID or the password is wrong.".equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// A refused login must open no screen.
		assertNull(AppTestSupport.nextStarted(login));
	}

	// ---------------------------------------------------------------- helpers

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A new member with a group on the server; returns its id. */
	private static String newMemberWithGroup() {
		// An id such as "s4821": "s" followed by up to five digits.
		String id = "s" + System.nanoTime() % 100000;
		String apiKey = AppTestSupport.newMember(id, PASSWORD, "Setter");
		AppTestSupport.newGroup(apiKey, id, "Settings group");
		return id;
	}

	/** Logs in through the app, picks the group in the group list and opens the main screen. */
	private static MainActivity enterMain(String memberId) {
		MainActivity activity = AppTestSupport.enterMain(memberId, PASSWORD).get();
		// the screens opened so far are not the ones looked for in the tests
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return activity;
	}

	/** Chooses an entry (0 settings, 1 notices) of the main screen's "other" menu; returns the screen it opens. */
	private static Intent chooseOtherMenu(MainActivity main, int which) {
		// The menu is opened, its "other" item clicked and the menu closed, which leaves the
		// choice dialog as the latest one. Its item at which is then chosen.
		main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		shadowOf(main).clickMenuItem(R.id.menu_other);
		main.onOptionsMenuClosed(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		// Clearing keeps this start from showing up in later nextStarted checks.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return opened;
	}

	private static SettingActivity openSettings(MainActivity main) {
		Intent intent = chooseOtherMenu(main, 0);
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		return AppTestSupport.start(SettingActivity.class, intent);
	}

	/** Hands the settings screen's result to the main screen; returns the screen the main one then opens, if any. */
	private static Intent closeSettings(MainActivity main, SettingActivity settings) {
		ShadowActivity shadow = shadowOf(settings);
		// The request intent names SettingActivity, matching how the main screen started it.
		// Idling runs what the result handling posted before the next started screen is read.
		shadowOf(main).receiveResult(new Intent(main, SettingActivity.class), shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return AppTestSupport.nextStarted(main);
	}

	/** Starts the screen an item opened and checks that it is the expected one and stays open. */
	private static <T extends Activity> T opens(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = AppTestSupport.start(type, intent);
		// The class name labels the failure when the screen finished during start.
		assertFalse(type.getSimpleName(), activity.isFinishing());
		return activity;
	}

	/** Taps a preference's row in the settings list; returns the screen it opened for a result, if any. */
	private static Intent click(SettingActivity settings, String key) {
		// Rows are matched by identity against the Preference object. The row view is built so
		// performItemClick gets what a real tap passes. A key with no row fails the test.
		Preference preference = settings.findPreference(key);
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
				return next == null ? null : next.intent;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/** The company display screen that the settings open once the server has answered. */
	private static Intent companyScreen(SettingActivity settings) {
		// Tapping starts a server request, and the company screen is started for a result only
		// when it answers. The loop polls until that intent appears.
		click(settings, "show_information");
		Intent[] company = new Intent[1];
		AppTestSupport.waitUntil("company display", () -> {
			ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
			return (company[0] = next == null ? null : next.intent) != null;
		});
		return company[0];
	}

	private static View row(ListView list, int position) {
		// Builds a new view each time, so it shows the adapter's state at the moment of the call.
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickRow(ListView list, int position) {
		// The position doubles as the row id.
		list.performItemClick(row(list, position), position, position);
	}

	private static void clickOk() {
		// Fails if no dialog is showing. Idling lets the OK handler's posted work run before the
		// test goes on.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Delivers a push of the given type to GCMIntentService, as the platform would, and waits until it is handled. */
	private static void push(String type) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setClass(context, GCMIntentService.class);
		intent.putExtra("type", type);
		// The group comes from the preferences, so the push targets the group the main screen has
		// open.
		intent.putExtra("group_id", prefs().getString("current_group_id", null));
		int before = gcmBroadcasts();
		context.startService(intent);
		// the service ends each push with its "gcm" broadcast
		AppTestSupport.waitUntil("push handled", () -> gcmBroadcasts() > before);
	}

	private static int gcmBroadcasts() {
		int count = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Every broadcast since the app started is counted, which is why push compares against
			// the count taken before.
			if (GCMIntentService.EXECUTION_TYPE_GCM.equals(sent.getAction())) {
				count++;
			}
		}
		return count;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A call to the server that may fail: returns the whole answer. */
	private static JSONObject rawCall(String path, String apiKey, String memberId) {
		try (InputStream in = new URL(AppTestSupport.SERVER.baseUrl() + "api/api.php/" + path + ".json?apiKey="
				+ apiKey + "&member_id=" + memberId).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
