/*
 * Drives the direct-message screens in Robolectric against the server replacement of
 * AppTestSupport. Each test starts with two fresh members in one group, opens screens through real
 * clicks and the intents they start, and checks both what the screens show and what the server
 * holds. Screens are started through start, which records every controller so that switchMember
 * can close them and wipe the preferences and the database before the test acts as the other
 * member. Server calls and screen loads finish asynchronously, so results are polled with
 * waitUntil. shown, row and rowView read the adapters directly, and dms reads the server's copy of
 * a conversation.
 */
package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.galleryPicture;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.logIn;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.newGroup;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.newMember;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.serverCall;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.data.TimelineItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

/**
 * Direct messages, from the main screen against the server replacement: the
 * conversations list with its unread mark and the main screen's badge, a conversation between two
 * members, a link and a picture in it, and a push arriving while it is open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestSupport.PlatformTabHost.class, AppTestSupport.PlatformTabSpec.class })
public class DirectMessageTest {

	// Controllers of every screen started through start, in starting order; switchMember pauses,
	// stops and destroys each, then empties the list.
	private final List<ActivityController<?>> started = new ArrayList<>();
	// Member ids, their apiKeys from newMember, and the shared group's id, all set anew before
	// each test.
	private String alice, bob, aliceKey, bobKey, groupId;

	@Before
	public void twoMembersInOneGroup() {
		// A clock-derived suffix below 100000 keeps each test's member ids apart on the server;
		// for example, a value of 4217 gives alice4217 and bob4217.
		long n = System.nanoTime() % 100000;
		alice = "alice" + n;
		bob = "bob" + n;
		aliceKey = newMember(alice, "password1", "Alice");
		bobKey = newMember(bob, "password1", "Bob");
		// Alice owns the group and Bob joins it with is_joining 1, which is what lets the two
		// exchange messages; the refused-message test undoes this join.
		groupId = newGroup(aliceKey, alice, "Friends");
		serverCall("zon_group/joining", "apiKey", bobKey, "member_id", bob, "group_id", groupId, "is_joining", "1");
	}

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Test
	public void conversationsListMarksTheSenderUnreadUntilOpenedAndTheMainBadgeCountsIt() {
		// The message goes straight to the server before Bob's app starts, so the badge and the
		// list can only learn of it from their own loads.
		serverCall("zon_member/post_dm", "apiKey", aliceKey, "member_id", alice, "target_member_id", bob,
				"unique_code", "c1", "message", "Hi Bob", "image_id", "");

		MainActivity main = openMainScreen(bob);
		TextView badge = (TextView) main.findViewById(R.id.badgeTextView);
		// The badge is filled asynchronously, so it is polled until visible before its text, one
		// unread message, is read.
		waitUntil("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		DirectMessageListActivity list = openConversations(main);
		TimelineItem row = row(list, "Alice");
		assertEquals("Hi Bob", ((TextView) rowView(list, row).findViewById(R.id.message_text_view)).getText().toString());
		assertEquals(1, row.getReadCount()); // icon_msg_midoku: not yet read

		DirectMessageActivity chat = openConversation(list, "Alice");
		// Tapping the icon area ends the conversation. Its result is handed to the list by hand,
		// because separately built screens get no result delivered, and the list then shows
		// Alice's row as read.
		chat.findViewById(R.id.icon_layout).performClick();
		shadowOf(list).receiveResult(chat.getIntent(), shadowOf(chat).getResultCode(), null);
		assertEquals(0, row(list, "Alice").getReadCount()); // icon_msg_normal: read
	}

	@Test
	public void membersSendTextAndStampBothWaysAndADeletedMessageIsGoneForBoth() {
		// Alice sends a text and then a stamp. The stamp dialog's tab content holds a grid whose
		// first item is chosen, and that item's id is kept to check both sides of the
		// conversation.
		DirectMessageActivity chat = openConversation(openConversations(openMainScreen(alice)), "Bob");
		send(chat, "Hello Bob");
		// The stamp grid is built from the stamp catalog, so the catalog must be in the local data
		// before the dialog opens.
		waitUntil("the stamp catalog", () -> new DataManager(chat).getStamps(true).size() > 0);
		chat.findViewById(R.id.stamp_select_button).performClick();
		GridView stamps = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.tabcontent))
				.getChildAt(0);
		String stampId = ((ImageItem) stamps.getAdapter().getItem(0)).getId();
		stamps.performItemClick(null, 0, 0);
		// Reading from Bob's side proves that both messages reached the server, not only Alice's
		// screen.
		waitUntil("text and stamp on the server", () -> dms(bobKey, bob, alice).length() == 2);

		// Bob starts from empty app data; his copy shows Alice's messages under her nickname and
		// counts once as unread.
		switchMember();
		DirectMessageListActivity bobsList = openConversations(openMainScreen(bob));
		assertEquals(1, row(bobsList, "Alice").getReadCount());
		DirectMessageActivity bobsChat = openConversation(bobsList, "Alice");
		waitUntil("both messages for Bob", () -> shown(bobsChat).size() == 2);
		assertEquals("[Alice: Hello Bob, Alice: stamp " + stampId + "]", shown(bobsChat).toString());
		send(bobsChat, "Hi Alice");
		waitUntil("Bob's answer on the server", () -> dms(aliceKey, alice, bob).length() == 3);

		// Back as Alice with a wiped database, her messages come from the server again and still
		// show as hers, as "me".
		switchMember();
		DirectMessageActivity alicesChat = openConversation(openConversations(openMainScreen(alice)), "Bob");
		waitUntil("Bob's answer for Alice", () -> shown(alicesChat).contains("Bob: Hi Alice"));
		assertEquals("[me: Hello Bob, me: stamp " + stampId + ", Bob: Hi Alice]", shown(alicesChat).toString());
		// Deleting her first message takes it off her screen and off the server, so Bob's side
		// then counts two.
		remove(alicesChat, 0);
		waitUntil("the message gone on the screen", () -> !shown(alicesChat).contains("me: Hello Bob"));
		assertEquals(2, dms(bobKey, bob, alice).length());
	}

	@Test
	public void aLinkInAMessageOpensInTheBrowserAfterTheConfirm() {
		// Bob's message is a bare URL; the row's text must make it a link that asks for
		// confirmation before leaving the app.
		serverCall("zon_member/post_dm", "apiKey", bobKey, "member_id", bob, "target_member_id", alice,
				"unique_code", "c2", "message", "https://example.com/page", "image_id", "");
		DirectMessageActivity chat = openConversation(openConversations(openMainScreen(alice)), "Bob");
		waitUntil("the link shown", () -> shown(chat).contains("Bob: https://example.com/page"));

		// rowView has measured and laid out the row, so the tap lands on the text's first
		// character. The confirm's OK starts the browser only once the main looper has run.
		tap((TextView) rowView(chat, 0).findViewById(R.id.comment_text_view));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/page", browser.getDataString());
	}

	@Test
	public void aPictureChosenFromTheGalleryIsSentAndOpens() throws Exception {
		DirectMessageActivity chat = openConversation(openConversations(openMainScreen(alice)), "Bob");
		// A 40 by 30 PNG in the cache directory is the file that the gallery answer points to
		// through galleryPicture.
		File photo = new File(chat.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// The picture button sits in the same dialog as the stamps. It asks for ACTION_PICK, and
		// the picked Uri then makes the chat start a preview screen for a result.
		chat.findViewById(R.id.stamp_select_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pictureButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(photo)));
		Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The preview is started as a real screen so that its OK button produces the result code
		// and intent handed back to the chat.
		PictureViewActivity previewScreen = start(PictureViewActivity.class, preview);
		previewScreen.findViewById(R.id.ok_layout).performClick();
		shadowOf(chat).receiveResult(preview, shadowOf(previewScreen).getResultCode(),
				shadowOf(previewScreen).getResultIntent());

		waitUntil("the picture sent", () -> shown(chat).contains("me: picture"));
		// The first message of the conversation, as read from Bob's side on the server, must carry
		// a pict_id.
		assertNotNull(dms(bobKey, bob, alice).optJSONObject(0).optString("pict_id", null));
		// Own pictures are drawn in my_picture_image_view; tapping it opens ImageViewActivity with
		// a path to a file that exists locally.
		View picture = rowView(chat, 0).findViewById(R.id.my_picture_image_view);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertTrue(new File(viewer.getStringExtra("path")).exists());
	}

	@Test
	public void aMessageArrivingWhileTheConversationIsOpenIsShown() {
		// Bob already has the conversation open when Alice posts, so the message can only reach
		// the screen through the push below.
		DirectMessageActivity chat = openConversation(openConversations(openMainScreen(bob)), "Alice");
		JSONObject sent = serverCall("zon_member/post_dm", "apiKey", aliceKey, "member_id", alice,
				"target_member_id", bob, "unique_code", "c3", "message", "Are you there?", "image_id", "");

		Context app = RuntimeEnvironment.getApplication();
		// The push is delivered by starting the app's message service with the receive action. Its
		// extras repeat the posted message, with the message id and update date taken from the
		// post's answer.
		app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra("type", "3").putExtra("member_id", alice).putExtra("member_name", "Alice")
				.putExtra("message", "Are you there?").putExtra("message_id", sent.optString("message_id"))
				.putExtra("date_std", sent.optString("update_date")));
		waitUntil("the new message shown", () -> shown(chat).contains("Alice: Are you there?"));
	}

	@Test
	public void aMessageTheServerRefusesComesOffTheScreenWithTheReason() {
		DirectMessageActivity chat = openConversation(openConversations(openMainScreen(alice)), "Bob");
		// Bob leaves the group after Alice's screen has loaded, so the app still offers the
		// conversation but the server refuses the post.
		serverCall("zon_group/joining", "apiKey", bobKey, "member_id", bob, "group_id", groupId, "is_joining", "0");

		send(chat, "Still there?");
		// The message shows at once, before the server answers, and is taken off again when the
		// refusal arrives; the dialog's message then ends with the server's reason.
		assertTrue(shown(chat).contains("me: Still there?"));
		waitUntil("the refused message taken off", () -> !shown(chat).contains("me: Still there?"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith("You can only send messages to members of your groups."));
	}

	@Test
	public void deletingAMessageAlreadyGoneFromTheServerCountsAsDone() {
		// The message is deleted on the server after the screen has shown it, so the app's own
		// delete meets a message that no longer exists.
		String id = serverCall("zon_member/post_dm", "apiKey", aliceKey, "member_id", alice, "target_member_id", bob,
				"unique_code", "c4", "message", "Typo", "image_id", "").optString("message_id");
		DirectMessageActivity chat = openConversation(openConversations(openMainScreen(alice)), "Bob");
		waitUntil("her message shown", () -> shown(chat).contains("me: Typo"));
		serverCall("zon_member/remove_dm", "apiKey", aliceKey, "member_id", alice, "message_id", id);

		remove(chat, 0);
		waitUntil("the message taken off", () -> shown(chat).isEmpty());
		// The row still goes, and the latest dialog must not carry the error title.
		assertNotEquals(chat.getString(R.string.dialog_title_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in through the app and opens the group on the main screen, as the group list does. */
	private MainActivity openMainScreen(String memberId) {
		// logIn stores the member's session. The current group is then written to preferences, as
		// the group list does, before MainActivity starts with the group extras.
		logIn(memberId, "password1");
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("current_group_id", groupId).commit();
		Intent intent = new Intent(app, MainActivity.class).putExtra("group_id", groupId)
				.putExtra("group_name", "Friends").putExtra("allow_join", true);
		return start(MainActivity.class, intent);
	}

	private DirectMessageListActivity openConversations(MainActivity main) {
		// The message button starts the conversations list for a result; the test takes that
		// intent from the shadow and starts it as a real screen.
		main.findViewById(R.id.message_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		return start(DirectMessageListActivity.class, intent);
	}

	private DirectMessageActivity openConversation(DirectMessageListActivity list, String nickname) {
		// row waits until the partner's nickname is listed, and that item's adapter position is
		// then clicked to start the conversation.
		TimelineItem item = row(list, nickname);
		ListView view = list.messageListView;
		view.performItemClick(null, list.adapter.getPosition(item), 0);
		DirectMessageActivity chat = start(DirectMessageActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent);
		// Polls until the screen's initialized flag reads false.
		waitUntil("the conversation loaded", () -> !chat.initialized);
		return chat;
	}

	// Fills the comment field and presses post; the server send follows asynchronously.
	private static void send(DirectMessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.comment_edit_text)).setText(text);
		chat.findViewById(R.id.post_button).performClick();
	}

	/** Long press on the row, "remove" in its menu, OK in the confirm. */
	private static void remove(DirectMessageActivity chat, int position) {
		ListView messages = chat.commentListView;
		// The long-press listener is called directly with no row view. The first menu item is
		// remove, and OK on the confirm follows.
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The conversation as shown: "me: text", "Alice: text" (partner's nickname), "me: stamp 12", "me: picture". */
	private static List<String> shown(DirectMessageActivity chat) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < chat.commentAdapter.getCount(); i++) {
			MemberProfile m = (MemberProfile) chat.commentAdapter.getItem(i);
			// Rows not marked isAdmin take the partner's nickname from the screen title. An item
			// with an empty id and avatar 12 reads "stamp 12"; one with avatar 0 reads "picture".
			String who = m.isAdmin() ? "me" : ((TextView) chat.findViewById(R.id.title_text)).getText().toString();
			rows.add(who + ": " + (m.getId() != null && m.getId().length() > 0 ? m.getId()
					: "0".equals(m.getAvatar()) ? "picture" : "stamp " + m.getAvatar()));
		}
		return rows;
	}

	private static TimelineItem row(DirectMessageListActivity list, String nickname) {
		// A one-element array lets the lambda hand back the matching item, and waitUntil keeps
		// polling the adapter until some title equals the nickname.
		TimelineItem[] found = new TimelineItem[1];
		waitUntil(nickname + " in the conversations list", () -> {
			for (int i = 0; i < list.adapter.getCount(); i++) {
				if (nickname.equals(list.adapter.getItem(i).getTitle())) {
					found[0] = list.adapter.getItem(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static View rowView(DirectMessageListActivity list, TimelineItem item) {
		// Builds the row afresh from the adapter at the item's position, with no recycled view.
		return list.adapter.getView(list.adapter.getPosition(item), null, list.messageListView);
	}

	/** The row the list shows at that position, drawn by the screen's adapter. */
	private static View rowView(DirectMessageActivity chat, int position) {
		View row = chat.commentAdapter.getView(position, null, chat.commentListView);
		// An exact width of 480 and an unbounded height give the row a layout, which its text
		// needs before a touch can be mapped to a character.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, 480, row.getMeasuredHeight());
		return row;
	}

	/** A finger down and up on the start of the view's text. */
	private static void tap(TextView view) {
		// One pixel inside the total padding is the top-left of the text. The up follows the down
		// by 50 ms, so the pair reads as a short tap and not a long press.
		float x = view.getTotalPaddingLeft() + 1, y = view.getTotalPaddingTop() + 1;
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The conversation with the other member, read straight from the server. */
	private static JSONArray dms(String apiKey, String memberId, String other) {
		// Reads up to 50 messages of the conversation as memberId sees it, from the response's
		// message array.
		return serverCall("zon_member/dm_list", "apiKey", apiKey, "member_id", memberId, "target_member_id", other,
				"get_count", "50").optJSONArray("message");
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		// Each controller is recorded so that switchMember can take the screen down; setup runs
		// the screen from create through resume and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/**
	 * The other member's phone: the screens of this one are closed and the app's data starts
	 * empty (one database holds one member's copies of the messages under their server ids).
	 */
	private void switchMember() {
		// Screens are taken down in the order they were started. Clearing the preferences drops
		// the login and the current group, and deleting zon.db drops the first member's stored
		// messages.
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
		started.clear();
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		app.deleteDatabase("zon.db");
	}
}
