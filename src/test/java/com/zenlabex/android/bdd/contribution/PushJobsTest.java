/*
 * Drives the app under Robolectric through its push paths against the test server that
 * AppTestSupport reaches: login sending the push registration id, each push type handled by the
 * push service, the notifications it posts, the screens opened from them, and invitation links and
 * install referrers leading to the group check. Most tests build fresh members with
 * loggedInWithAGroup and then feed intents to GCMIntentService through push, which blocks until
 * the service's "gcm" broadcast count rises. Only after that do they read the notification manager
 * shadow or the screens. As these tests read them, statuses and comments land on notification id
 * 1, direct messages on 2 and notices on 3. inBackground replaces the reported process list so
 * that the background branch is taken.
 */
package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.newGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	/**
	 * Static and pre-incremented, so ids made in the same run differ even when two nanoTime
	 * remainders are equal.
	 */
	private static int counter;

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Test
	public void registrationIdFromThePushServiceReachesTheServerWithTheLogin() {
		// A fresh id keeps this member apart from the members that earlier tests created on the
		// shared server.
		String me = uniqueId();
		AppTestSupport.newMember(me, "secret1", "Me");

		Intent next = AppTestSupport.logIn(me, "secret1");

		assertEquals(GroupListActivity.class.getName(), next.getComponent().getClassName());
		// The id is read back from the registrar after login. It must be non-empty and equal to
		// what the server holds for this member, which is only true if the login posted it.
		String registrationId = GCMRegistrar.getRegistrationId(app);
		assertTrue(registrationId, registrationId.length() > 0);
		assertEquals(registrationId, AppTestSupport.SERVER.registrationIdOf(me));
	}

	@Test
	public void directMessagePushIsStoredNotifiedAndUpdatesTheRunningMainScreen() {
		Account account = loggedInWithAGroup();
		// A plain intent with no extras gives the screen DispatchActivity picks for an ordinary
		// launch.
		MainActivity main = AppTestSupport.start(MainActivity.class, dispatchedIntent(new Intent()));
		// The message is posted only after the first direct-message update has finished.
		AppTestSupport.waitUntil("the message list checked", () -> !main.directMessageMemberUpdater.updating);
		// The other member posts a real message, so the message_id and update_date passed in the
		// push refer to a message the server has.
		JSONObject dm = AppTestSupport.serverCall("zon_member/post_dm", "apiKey", account.otherKey,
				"member_id", account.other, "target_member_id", account.me, "message", "hello there");

		push("3", account, "message", "hello there", "message_id", dm.optString("message_id"),
				"date_std", dm.optString("update_date"));

		// The badge must turn visible and read "1" for the single new message.
		TextView badge = (TextView) main.findViewById(R.id.badgeTextView);
		AppTestSupport.waitUntil("the message badge",
				() -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));
		MemberProfile stored = new DataManager(main).getMessage(account.other, dm.optString("message_id"));
		assertNotNull(stored);
		// Id 2 holds the direct message, with its text built as member_name, a colon, then the
		// message. Without inBackground this push gets default vibration, the pippi sound and the
		// 0xFFFFA500 LED colour.
		Notification notification = shadowOf(notifications).getNotification(2);
		assertEquals("Other:hello there", shadowOf(notification).getContentText().toString());
		assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.pippi), notification.sound);
		assertEquals(0xFFFFA500, notification.ledARGB);
	}

	@Test
	public void openingTheMessageNotificationCancelsItAndOpensTheDirectMessages() {
		Account account = loggedInWithAGroup();
		// The message id is only carried in the notification; opening it does not need the message
		// to exist on the server.
		push("3", account, "message", "see you", "message_id", "9001", "date_std", "2024-01-01 10:00:00");

		Intent next = openFromNotification(2);

		// Opening the notification must cancel id 2.
		assertNull(shadowOf(notifications).getNotification(2));
		assertEquals(DirectMessageListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("from_gcm", false));
	}

	@Test
	public void inTheForegroundAStatusReloadsTheMainScreenAndOnlyNewMessagesAndNoticesNotify() {
		Account account = loggedInWithAGroup();
		MainActivity main = AppTestSupport.start(MainActivity.class, dispatchedIntent(new Intent()));
		// "out" is the other member's post from loggedInWithAGroup, so the list has loaded before
		// the new status is posted.
		AppTestSupport.waitUntil("the main list", () -> "out".equals(shownMessage(main, account.other)));
		AppTestSupport.serverCall("zon_member/post_status", "apiKey", account.otherKey, "member_id", account.other,
				"status_id", "3", "message", "back home", "group_ids", account.group);

		// A type 1 push in the foreground reloads the list to the new "back home" post and posts
		// nothing at id 1.
		push("1", account, "parent_id", "1");
		AppTestSupport.waitUntil("the main list reloaded", () -> "back home".equals(shownMessage(main, account.other)));
		assertNull(shadowOf(notifications).getNotification(1));
		// The same extras are pushed twice. The first notifies at id 2; after the second push,
		// which has the same message_id, nothing is left at id 2.
		String[] message = {"message", "again", "message_id", "9002", "date_std", "2024-01-01 10:00:00"};
		push("3", account, message);
		assertNotNull(shadowOf(notifications).getNotification(2));
		push("3", account, message);
		assertNull(shadowOf(notifications).getNotification(2));
		// A type 5 notice posts at id 3 and also shows the notice question dialog.
		push("5", account);
		assertNotNull(shadowOf(notifications).getNotification(3));
		// The status and stamp check of the resumed screen may put its spinner up after the notice's question.
		String notice = app.getString(R.string.dialog_message_receive_information_notification);
		// Every shown dialog is searched, not only the latest, so the order of dialogs does not
		// matter.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
				&& notice.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
	}

	@Test
	public void inTheBackgroundEachKindNotifiesWithItsEffectSettingsUnlessNotificationsAreOff() {
		Account account = loggedInWithAGroup();
		inBackground();

		// In the background a status notification has no defaults and no sound but keeps the LED
		// colour.
		push("1", account, "parent_id", "1");
		Notification status = shadowOf(notifications).getNotification(1);
		assertEquals(0, status.defaults);
		assertNull(status.sound);
		assertEquals(0xFFFFA500, status.ledARGB);

		// commit writes synchronously, so the next push already reads the changed comment
		// switches.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("use_notification_comment_vibration", false)
				.putBoolean("use_notification_comment_led", false).commit();
		push("4", account, "parent_member_name", "Me", "parent_id", "1");
		Notification comment = shadowOf(notifications).getNotification(1);
		// The text combines parent_member_name and member_name. With vibration and LED off, only
		// the sound is left.
		assertEquals("MeのステータスにOtherがコメントしました", shadowOf(comment).getContentText().toString());
		assertEquals(0, comment.defaults);
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.pippi), comment.sound);
		assertEquals(0, comment.ledARGB);

		// With the master switch off, the type 2 push leaves no notification at id 1.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_notification", false).commit();
		push("2", account, "parent_id", "1");
		assertNull(shadowOf(notifications).getNotification(1));
	}

	@Test
	public void openingANoticeOrACommentNotificationOpensTheNoticesOrTheMainScreenOnItsGroupAndPost() {
		Account account = loggedInWithAGroup();
		inBackground();

		push("5", account);
		assertEquals(InformationListActivity.class.getName(), openFromNotification(3).getComponent().getClassName());

		// The comment notification opens the main screen switched to the push's group, with
		// parent_id passed on as commented_parent_id.
		push("4", account, "parent_member_name", "Me", "parent_id", "1234");
		Intent main = openFromNotification(1);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(account.group, main.getStringExtra("group_id"));
		assertEquals(account.group, main.getStringExtra("change_group_id"));
		assertEquals("1234", main.getStringExtra("commented_parent_id"));
	}

	@Test
	public void invitationLinkLeadsToTheGroupCheckForItsGroup() {
		Account account = loggedInWithAGroup();
		// The group belongs to the other member, so the link points at a group the logged-in
		// member is not in.
		String invited = newGroup(account.otherKey, account.other, "Invited");

		SplashActivity splash = AppTestSupport.start(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("bddcontribution://j/" + invited)));
		AppTestSupport.advance(1000);
		DispatchActivity dispatch = AppTestSupport.start(DispatchActivity.class, AppTestSupport.nextStarted(splash));

		Intent next = AppTestSupport.nextStarted(dispatch);
		assertEquals(GroupCheckActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(invited, next.getStringExtra("group_id"));
	}

	@Test
	public void installReferrerLeadsToTheGroupCheckForItsGroup() {
		Account account = loggedInWithAGroup();
		String invited = newGroup(account.otherKey, account.other, "Referred");

		// The referrer receiver stores the referrer extra as referrer_group_id. Only once that is
		// stored is DispatchActivity started, with no extras, so the stored value alone must lead
		// it to the group check.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", invited));
		AppTestSupport.waitUntil("the referrer", () -> invited.equals(
				PreferenceManager.getDefaultSharedPreferences(app).getString("referrer_group_id", null)));
		DispatchActivity dispatch = AppTestSupport.start(DispatchActivity.class);

		Intent next = AppTestSupport.nextStarted(dispatch);
		assertEquals(GroupCheckActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(invited, next.getStringExtra("group_id"));
	}

	/**
	 * A member logged in through the app, whose group (shared with one other member, each with a
	 * post there) is the current one.
	 */
	private Account loggedInWithAGroup() {
		Account account = new Account();
		account.me = uniqueId();
		account.other = uniqueId();
		String myKey = AppTestSupport.newMember(account.me, "secret1", "Me");
		account.otherKey = AppTestSupport.newMember(account.other, "secret2", "Other");
		account.group = newGroup(myKey, account.me, "Family");
		// is_joining "1" puts the other member into the group, which makes the two share it.
		AppTestSupport.serverCall("zon_group/joining", "apiKey", account.otherKey, "member_id", account.other,
				"group_id", account.group, "is_joining", "1");
		// Status 2 posts "at home" and "out" give each member a row with a known text. The
		// foreground test waits on the "out" text.
		AppTestSupport.serverCall("zon_member/post_status", "apiKey", myKey, "member_id", account.me,
				"status_id", "2", "message", "at home", "group_ids", account.group);
		AppTestSupport.serverCall("zon_member/post_status", "apiKey", account.otherKey, "member_id", account.other,
				"status_id", "2", "message", "out", "group_ids", account.group);
		AppTestSupport.logIn(account.me, "secret1");
		// As choosing the group on the group list does.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("current_group_id", account.group).commit();
		return account;
	}

	/** The post the main screen shows on the member's row, or null while the member is not listed. */
	private static String shownMessage(MainActivity main, String memberId) {
		// The adapter is searched by key, and the row view is built fresh so its text is the
		// current one.
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			if (memberId.equals(main.listAdapter.getItem(i).getKey())) {
				View row = main.listAdapter.getView(i, null, main.mainListView);
				return ((TextView) row.findViewById(R.id.message_text_view)).getText().toString();
			}
		}
		return null;
	}

	/** Opens the app as a tap on the posted notification does; returns the screen DispatchActivity opens. */
	private Intent openFromNotification(int id) {
		// The notification's contentIntent is a PendingIntent; its shadow yields the intent it
		// wraps, which is then replayed through the splash screen.
		Intent fromNotification = shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
		SplashActivity splash = AppTestSupport.start(SplashActivity.class, fromNotification);
		AppTestSupport.advance(1000);
		return dispatchedIntent(AppTestSupport.nextStarted(splash));
	}

	/** The app's process as the system reports it once the user has left the app. */
	private void inBackground() {
		// A single entry for this package and pid, marked IMPORTANCE_CACHED, is what the app sees
		// when it asks the system which processes are running.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** The screen DispatchActivity opens for the given launch extras. */
	private Intent dispatchedIntent(Intent extras) {
		DispatchActivity dispatch = AppTestSupport.start(DispatchActivity.class,
				extras.setClass(app, DispatchActivity.class));
		return AppTestSupport.nextStarted(dispatch);
	}

	/** Delivers a push from the other member to the app's push service, as the push service does. */
	private void push(String type, Account account, String... extras) {
		// The intent is explicit, naming the service class, and always carries the other member as
		// sender along with the shared group.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setClassName(app, app.getPackageName() + ".GCMIntentService")
				.putExtra("type", type).putExtra("member_id", account.other).putExtra("member_name", "Other")
				.putExtra("group_id", account.group);
		// extras are key/value pairs: ("message", "see you") becomes extra message=see you. An odd
		// count throws on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// Counting before the start means the wait ends only on a broadcast from this push, not
		// one left from an earlier push.
		int before = gcmBroadcasts();
		app.startService(intent);
		AppTestSupport.waitUntil("the push handled", () -> gcmBroadcasts() > before);
	}

	/** How many pushes the push service has passed on to the running app. */
	private int gcmBroadcasts() {
		int count = 0;
		for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
			if ("gcm".equals(broadcast.getAction())) {
				count++;
			}
		}
		return count;
	}

	private static String uniqueId() {
		// nanoTime ending in 12345 with counter becoming 3 gives "p12345x3".
		return "p" + (System.nanoTime() % 100000) + "x" + (++counter);
	}

	/**
	 * Holds both member ids, the other member's api key for posting as them, and the shared group
	 * id.
	 */
	private static final class Account {
		String me;
		String other;
		String otherKey;
		String group;
	}
}
