/*
 * Drives the app's main screen end to end under Robolectric, with AppTestSupport reaching the
 * server replacement for setup and checks. Each test builds its members and posts with server
 * calls, often through Pair, then enters the main screen through enterMain. enterMain logs in,
 * picks the first group, builds MainActivity and stores its controller in mainController so tests
 * can pause and resume that screen. The helpers find rows by member, message or post id in the
 * list adapter and press the screen's parts. They also drain started activities so that each check
 * sees only the screen its own step opened.
 */
package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.newGroup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The main screen's jobs, each from the app's start: log in, pick the group in the group
 * list, then the main screen against the server replacement. Other members' actions are arranged
 * with plain server calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainScreenTest.ShadowGifMovie.class)
public class MainScreenTest {

	/**
	 * The platform's GIF decoder (android.graphics.Movie), which has no implementation under
	 * Robolectric: the size is read from the GIF header; anything else is no movie, as on a device.
	 */
	@Implements(Movie.class)
	public static class ShadowGifMovie {
		/**
		 * Filled by nativeDecodeStream on the shadow of the Movie it builds; width() and height()
		 * only read them.
		 */
		private int width;
		private int height;

		/**
		 * Returns null unless the first three bytes are 'G', 'I', 'F' and ten header bytes could
		 * be read, so short or non-GIF streams decode to no movie. Otherwise it builds a Movie
		 * through its constructor taking a long and sets the size on that instance's shadow.
		 */
		@Implementation
		protected static Movie nativeDecodeStream(InputStream in) throws IOException {
			byte[] head = in.readNBytes(10);
			if (head.length < 10 || head[0] != 'G' || head[1] != 'I' || head[2] != 'F') {
				return null;
			}
			Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
			ShadowGifMovie shadow = Shadow.extract(movie);
			// GIF headers hold width and height as little-endian 16-bit values at offsets 6 and 8;
			// for example, bytes 0x40 0x01 give 0x40 | 0x01 << 8 = 64 + 256 = 320.
			shadow.width = (head[6] & 0xff) | (head[7] & 0xff) << 8;
			shadow.height = (head[8] & 0xff) | (head[9] & 0xff) << 8;
			return movie;
		}

		@Implementation
		protected int width() {
			return width;
		}

		@Implementation
		protected int height() {
			return height;
		}
	}

	/**
	 * Every member made here shares this password, which enterMain passes to the login.
	 */
	private static final String PASSWORD = "secret1";

	/** Two members of one group, each with a post there. */
	private static final class Pair {
		/**
		 * Fields initialise in declaration order, so both ids and keys exist before newGroup makes
		 * Alice the group's creator. The constructor body then runs after all of them.
		 */
		final String a = uniqueId("ma"), b = uniqueId("mb");
		final String keyA = AppTestSupport.newMember(a, PASSWORD, "Alice");
		final String keyB = AppTestSupport.newMember(b, PASSWORD, "Bob");
		final String group = newGroup(keyA, a, "Friends");
		final String postA;
		final String postB;

		/**
		 * Bob must join before posting, because post sends to the group and his post goes to a
		 * group he belongs to only after this call.
		 */
		Pair() {
			AppTestSupport.serverCall("zon_group/joining", "apiKey", keyB, "member_id", b, "group_id", group,
					"is_joining", "1");
			postA = post(keyA, a, "hello from alice");
			postB = post(keyB, b, "hi from bob");
		}

		/**
		 * Posts to this pair's group only, with status id "2", and returns the server's parent_id,
		 * which the tests use as the post's id, as rowOfPost and the readers checks do.
		 */
		String post(String key, String member, String message) {
			return AppTestSupport.serverCall("zon_member/post_status", "apiKey", key, "member_id", member,
					"status_id", "2", "message", message, "group_ids", group).optString("parent_id");
		}
	}

	/**
	 * Holds the controller of the screen the latest enterMain call built, so a test that calls
	 * enterMain twice pauses and resumes only the second screen.
	 */
	private static ActivityController<MainActivity> mainController;

	@After
	public void settle() {
		// Runs after every test, including failed ones.
		AppTestSupport.settle();
	}

	@Test
	public void seeTheGroupShowsEachMembersLatestPost() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		// Both rows must be in the adapter before row() is called, because row() asserts the
		// member is listed.
		AppTestSupport.waitUntil("rows", () -> rowOf(main, p.a) >= 0 && rowOf(main, p.b) >= 0);
		assertEquals("Friends", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
		View alice = row(main, p.a);
		assertEquals("Alice", text(alice, R.id.name_text_view));
		assertEquals("hello from alice", text(alice, R.id.message_text_view));
		// The relative date text for a post made about a minute before the row was drawn; the last
		// check waits for this same text.
		assertEquals("1分前", text(alice, R.id.date_text_view));
		assertEquals(View.VISIBLE, alice.findViewById(R.id.new_image_view).getVisibility());
		View bob = row(main, p.b);
		assertEquals("Bob", text(bob, R.id.name_text_view));
		assertEquals("hi from bob", text(bob, R.id.message_text_view));

		// The visible rows' dates are rewritten every ten seconds.
		TextView shownDate = (TextView) main.mainListView.getChildAt(0).findViewById(R.id.date_text_view);
		// Blanking the text on screen means only the periodic rewrite can bring the expected date
		// back, so the wait proves the timer ran and not the first draw.
		shownDate.setText("");
		AppTestSupport.waitUntil("dates rewritten", () -> "1分前".equals(shownDate.getText().toString()));
	}

	@Test
	public void anEmptyTimelineSaysSoWhileAnEmptyBoardStaysBlank() {
		String loner = uniqueId("ml");
		String key = AppTestSupport.newMember(loner, PASSWORD, "Lone");
		newGroup(key, loner, "Quiet");
		MainActivity board = enterMain(loner);
		// In the default board mode (main_display_mode absent), a group with no posts keeps the
		// no-data text hidden.
		assertEquals(View.GONE, board.findViewById(R.id.no_data_text_view).getVisibility());
		// Logs out without the confirm dialog so the second enterMain can log in again.
		board.logout(false);

		// Mode 1 is the timeline, which shows the no-data text for an empty list.
		prefs().edit().putInt("main_display_mode", 1).commit();
		MainActivity timeline = enterMain(loner);
		assertEquals(0, timeline.listAdapter.getCount());
		assertEquals(View.VISIBLE, timeline.findViewById(R.id.no_data_text_view).getVisibility());
	}

	@Test
	public void cancellingTheRefreshDialogDropsTheAnswer() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		// Posted after the screen loaded, so the message reaches the list only if the refresh
		// answer is applied.
		p.post(p.keyA, p.a, "not fetched");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// Cancels while the refresh request is still running; progressDialog becomes null once
		// that request ends.
		main.progressDialog.cancel();
		AppTestSupport.waitUntil("request ended", () -> main.progressDialog == null);
		// The adapter item's getName holds the message text, as rowWith relies on; Alice's row
		// still shows her first post, so the cancelled answer was dropped.
		assertEquals("hello from alice", main.listAdapter.getItem(rowOf(main, p.a)).getName());
	}

	@Test
	public void thePartsOfARowOpenTheMembersPostsItsReadersAndTheProfile() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		AppTestSupport.waitUntil("rows", () -> rowOf(main, p.a) >= 0);
		View alice = row(main, p.a);

		alice.findViewById(R.id.status_image_view).performClick();
		Intent posts = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MemberStatusActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals(p.a, posts.getStringExtra("member_id"));

		alice.findViewById(R.id.relativeLayout3).performClick();
		Intent readers = AppTestSupport.nextStarted(main);
		// The click can start other screens first; this skips them until the readers screen
		// appears. A null ends the loop and fails the assertion below.
		while (readers != null && !ReadMemberListActivity.class.getName().equals(readers.getComponent().getClassName())) {
			readers = AppTestSupport.nextStarted(main);
		}
		assertNotNull(readers);
		// The readers screen is keyed by Alice's post id, from the Pair constructor.
		assertEquals(p.postA, readers.getStringExtra("parent_id"));

		alice.findViewById(R.id.profile_image_view).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProfileImageDialog);
	}

	@Test
	public void aGroupDeletedByItsOwnerSendsTheMemberBackToTheGroupList() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		// The owner deletes the group behind Bob's back; the screen learns of it only on the
		// refresh that follows.
		AppTestSupport.serverCall("zon_group/delete", "apiKey", p.keyA, "member_id", p.a, "group_id", p.group);
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		AppTestSupport.waitUntil("notice", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
						.equals(main.getString(R.string.dialog_message_delete_group)));
		// On the deleted-group notice the list is emptied and the stored current group is removed
		// before the member presses OK.
		assertEquals(0, main.listAdapter.getCount());
		assertNull(prefs().getString("current_group_id", null));
		// clickOk runs the main looper, so the group list is started and the main screen finishing
		// is already visible when the check runs.
		assertOpens(main, GroupListActivity.class, MainScreenTest::clickOk);
		assertTrue(main.isFinishing());
	}

	@Test
	public void openingAPostMarksItReadAndTheAuthorSeesTheMark() {
		Pair p = new Pair();
		MainActivity bobsMain = enterMain(p.b);
		AppTestSupport.waitUntil("rows", () -> rowOf(bobsMain, p.a) >= 0);
		int position = rowOf(bobsMain, p.a);
		// Opening Alice's row as Bob both opens comments and reports the read to the server, which
		// the wait below observes.
		bobsMain.mainListView.performItemClick(null, position, position);
		Intent comments = shadowOf(bobsMain).getNextStartedActivityForResult().intent;
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// readers returns the JSON text of who_read, so contains() is a plain substring match on
		// Bob's id.
		AppTestSupport.waitUntil("read reported", () -> readers(p, p.postA).contains(p.b));
		bobsMain.logout(false);

		MainActivity alicesMain = enterMain(p.a);
		AppTestSupport.waitUntil("rows", () -> rowOf(alicesMain, p.a) >= 0);
		// Lets the row's read marks, which appear after a delay, be drawn before the fresh row
		// view is inflated.
		AppTestSupport.advance(3000);
		View mine = row(alicesMain, p.a);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.read_image_view).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewWithTag("image1").getVisibility());
	}

	@Test
	public void refreshShowsNewPostsAndScrollingToTheEndLoadsOlderOnes() {
		Pair p = new Pair();
		for (int i = 0; i < 20; i++) {
			// With each member's first post from Pair, the group now holds 22 posts and the
			// timeline's first page shows 20 of them.
			p.post(p.keyA, p.a, "post " + i);
		}
		prefs().edit().putInt("main_display_mode", 1).commit();
		MainActivity main = enterMain(p.b);
		AppTestSupport.waitUntil("timeline", () -> main.listAdapter.getCount() == 20);
		p.post(p.keyB, p.b, "newest from bob");
		// Renames the group on the server; the check after the refresh shows the title is reloaded
		// along with the posts.
		AppTestSupport.serverCall("zon_group/change", "apiKey", p.keyA, "member_id", p.a, "group_id", p.group,
				"group_name", "Best Friends");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		// The count stays 20 after refresh because the page size holds, with Bob's newest post
		// pushing the oldest off the first page.
		AppTestSupport.waitUntil("refreshed", () -> !main.loading && main.listAdapter.getCount() == 20
				&& rowWith(main, "newest from bob") >= 0);
		assertEquals("Best Friends", ((TextView) main.findViewById(R.id.title_text)).getText().toString());

		// A push about a new post reloads the list.
		p.post(p.keyA, p.a, "pushed");
		// A broadcast with type "1" and a member id stands for a push about a new post; the
		// screen's receiver reloads the list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("gcm").putExtra("type", "1").putExtra("member_id", p.a));
		AppTestSupport.waitUntil("pushed post shown", () -> !main.loading && rowWith(main, "pushed") >= 0);

		assertTrue("the oldest post is not on the first page", rowWith(main, "hello from alice") < 0);
		// Selects the last row, then calls the scroll listener's idle callback by hand, since
		// nothing scrolls under Robolectric.
		main.mainListView.setSelection(main.listAdapter.getCount() - 1);
		AppTestSupport.advance(100);
		scrollListener(main.mainListView).onScrollStateChanged(main.mainListView, OnScrollListener.SCROLL_STATE_IDLE);
		// 24 is every post in the group: Alice's first post, her 20 numbered ones and "pushed",
		// plus Bob's first post and "newest from bob". So the load at the end fetched the older
		// ones.
		AppTestSupport.waitUntil("older posts", () -> !main.loading && main.listAdapter.getCount() == 24);
		assertTrue(rowWith(main, "hello from alice") >= 0);
	}

	@Test
	public void aPostInOtherGroupsLeadsToSwitchingGroupWithTheTitleFollowing() {
		Pair p = new Pair();
		String family = newGroup(p.keyA, p.a, "Family");
		AppTestSupport.serverCall("zon_group/joining", "apiKey", p.keyB, "member_id", p.b, "group_id", family,
				"is_joining", "1");
		// One post sent to both groups with status id "1"; the screen opened for it offers a
		// choice of the two groups.
		String shared = AppTestSupport.serverCall("zon_member/post_status", "apiKey", p.keyA, "member_id", p.a,
				"status_id", "1", "message", "to both", "group_ids", p.group + "," + family).optString("parent_id");
		// Opened from a notification of the post, by a member who has seen the 1.3.0 notice before.
		prefs().edit().putBoolean("information_1_3_0_shown", true).commit();
		MainActivity main = enterMain(p.b, "posted_parent_id", shared);
		// The screen opens on the first group of the list, not on a group the post names.
		assertEquals(p.group, main.groupId);
		AppTestSupport.waitUntil("group chooser", () -> ShadowDialog.getLatestDialog().findViewById(R.id.group_list_view) != null);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.group_list_view);
		assertEquals(2, choices.getAdapter().getCount());
		// The chooser's order is not fixed here, so the index of "Family" is looked up from the
		// first item's name.
		int other = "Family".equals(((UserAccount) choices.getAdapter().getItem(0)).getName()) ? 0 : 1;
		choices.performItemClick(null, other, other);
		switchThroughGroupList(main, family);
		assertEquals(family, main.groupId);
		assertEquals("Family", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aPostInOneOtherGroupAsksBeforeSwitching() {
		Pair p = new Pair();
		String family = newGroup(p.keyA, p.a, "Family");
		AppTestSupport.serverCall("zon_group/joining", "apiKey", p.keyB, "member_id", p.b, "group_id", family,
				"is_joining", "1");
		String elsewhere = AppTestSupport.serverCall("zon_member/post_status", "apiKey", p.keyA, "member_id", p.a,
				"status_id", "1", "message", "family only", "group_ids", family).optString("parent_id");
		prefs().edit().putBoolean("information_1_3_0_shown", true).commit();
		MainActivity main = enterMain(p.b, "posted_parent_id", elsewhere);
		// With the post in just one other group, the screen asks with an alert naming that group
		// instead of showing the chooser.
		AppTestSupport.waitUntil("confirm", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
				.toString().contains("Family"));
		assertNull("the spinner of the posted-group request is gone", main.progressDialog);
		clickOk();
		switchThroughGroupList(main, family);
		assertEquals("Family", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void aSwitchToAGroupNotStoredHereLeavesTheScreenOnItsGroup() {
		Pair p = new Pair();
		prefs().edit().putBoolean("information_1_3_0_shown", true).commit();
		// An unknown change_group_id leaves groupId on the group picked in the group list.
		MainActivity main = enterMain(p.b, "change_group_id", "nosuch");
		assertEquals(p.group, main.groupId);
	}

	@Test
	public void menusAndButtonsOpenTheirScreens() {
		Pair p = new Pair();
		// An unread direct message from Alice makes the badge show a count of 1 once the main
		// screen has loaded.
		AppTestSupport.serverCall("zon_member/post_dm", "apiKey", p.keyA, "member_id", p.a, "target_member_id", p.b,
				"message", "hi bob");
		MainActivity main = enterMain(p.b);
		TextView badge = (TextView) main.findViewById(R.id.badgeTextView);
		AppTestSupport.waitUntil("unread badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		assertOpens(main, MemberListActivity.class, () -> shadowOf(main).clickMenuItem(R.id.menu_member_list));
		assertOpens(main, GroupListActivity.class, () -> shadowOf(main).clickMenuItem(R.id.menu_group_list));
		assertOpens(main, DirectMessageListActivity.class, () -> shadowOf(main).clickMenuItem(R.id.menu_message));
		assertOpens(main, DirectMessageListActivity.class, () -> main.findViewById(R.id.message_button).performClick());
		assertOpens(main, ContributionActivity.class, () -> main.findViewById(R.id.post_button).performClick());

		// clickMenuItem does not close a menu, so onOptionsMenuClosed is called by hand before the
		// invitation chooser is read. Its first item sends by mail.
		shadowOf(main).clickMenuItem(R.id.menu_invitation);
		main.onOptionsMenuClosed(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = AppTestSupport.nextStarted(main);
		assertEquals("mailto:", mail.getDataString());
		// The mail body carries the group id, which lets the receiver join this group.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(p.group));

		// The "other" list's indexes run: 0 settings, 1 information, 2 guide, 3 logout.
		assertOpens(main, SettingActivity.class, () -> chooseOther(main, 0));
		assertOpens(main, InformationListActivity.class, () -> chooseOther(main, 1));
		assertOpens(main, GuideActivity.class, () -> chooseOther(main, 2));
		// Logout asks first; after OK the screen finishes and opens the login screen, and the
		// stored password is removed.
		assertOpens(main, LoginActivity.class, () -> {
			chooseOther(main, 3);
			clickOk();
			AppTestSupport.waitUntil("logged out", main::isFinishing);
		});
		assertNull(prefs().getString("user_password", null));
	}

	@Test
	public void removingOwnOlderPostTakesItOffTheServerAndTheList() {
		Pair p = new Pair();
		// Bob's first post from Pair; "bob again" is newer, so the removed row is the older of his
		// two.
		String older = p.postB;
		p.post(p.keyB, p.b, "bob again");
		prefs().edit().putInt("main_display_mode", 1).commit();
		MainActivity main = enterMain(p.b);
		AppTestSupport.waitUntil("timeline", () -> rowOfPost(main, older) >= 0);
		longPress(main, rowOfPost(main, older));
		// Item 0 of the long-press menu removes the post; the OK confirms it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		clickOk();
		AppTestSupport.waitUntil("removed", () -> !main.loading && rowOfPost(main, older) < 0);
		// Left in the timeline are Alice's post and "bob again".
		assertEquals(2, main.listAdapter.getCount());
		JSONArray history = AppTestSupport.serverCall("zon_member/status_history", "apiKey", p.keyA, "member_id", p.a,
				"target_member_id", p.b, "group_id", p.group).optJSONArray("history");
		// Alice's view of Bob's history confirms the server dropped the post and not only the list
		// row.
		assertEquals(1, history.length());
	}

	@Test
	public void theChattyCharacterSpeaksAStampAndHides() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		// Whatever the first start's 1-in-10 chance gave has had its time.
		AppTestSupport.waitUntil("first start's chance played out", () -> !main.chattyCharacterManager.downloading);
		frames(main, 6000);
		assertTrue(main.statusView.isCollapsed());
		// The server's odds (1 in 10) made certain, as a group with a talkative character would have them.
		prefs().edit().putInt("chatty_character_probability", 1).commit();
		mainController.pause().resume();
		AppTestSupport.waitUntil("character speaks", () -> main.statusView.isShown());
		// The character slides in as frames are drawn, so 2500 ms of frames pass before its
		// message and image are read.
		frames(main, 2500);
		assertTrue(main.statusView.getMessage().length() > 0);
		// The large image is a downloaded file; a non-empty file shows the download finished.
		assertTrue(new File(main.statusView.getLargeImagePath()).length() > 0);
		frames(main, 5000);
		assertTrue("hidden after its time", main.statusView.isCollapsed());

		prefs().edit().putInt("chatty_character_probability", 1).commit();
		mainController.pause().resume();
		AppTestSupport.waitUntil("character speaks again", () -> main.statusView.isShown());
		frames(main, 2500);
		// A click on the shown character opens its dialog holding the same message.
		main.statusView.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ChattyCharacterDialog);
		assertEquals(main.statusView.getMessage(),
				((TextView) dialog.findViewById(R.id.chat_text_view)).getText().toString());
	}

	@Test
	public void longPressOnAMemberOffersAMessageOrACallWithItsChargeWarning() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		AppTestSupport.waitUntil("rows", () -> rowOf(main, p.a) >= 0);

		// The contact dialog lists two actions for Alice: item 0 sends a message and item 1 places
		// a call.
		ListView choices = contactChoices(main, p.a);
		assertEquals(2, choices.getAdapter().getCount());
		assertEquals("Alice", ((ContactListItem) choices.getAdapter().getItem(0)).getName());
		choices.performItemClick(null, 0, 0);
		Intent message = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(DirectMessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals(p.a, message.getStringExtra("target_member_id"));

		// The first call shows the charge warning; checking its box and pressing OK stores
		// phone_use_no_confirm and dials.
		contactChoices(main, p.a).performItemClick(null, 1, 1);
		((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkBox1)).setChecked(true);
		clickOk();
		assertEquals("tel:", AppTestSupport.nextStarted(main).getDataString());
		assertTrue(prefs().getBoolean("phone_use_no_confirm", false));

		contactChoices(main, p.a).performItemClick(null, 1, 1);
		// With the flag stored, the call starts with no warning alert holding the checkbox.
		assertTrue("no second warning", ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.checkBox1) == null);
		assertEquals("tel:", AppTestSupport.nextStarted(main).getDataString());
	}

	@Test
	public void companyPostsAreReadOnlyAndEveryoneHavingReadOnesPostIsCelebrated() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.a);
		// The company post's row is keyed by "co_1", not by a member id.
		AppTestSupport.waitUntil("rows", () -> rowOf(main, "co_1") >= 0);
		View company = row(main, "co_1");
		assertEquals("ZON Information", text(company, R.id.name_text_view));
		assertTrue(text(company, R.id.message_text_view).startsWith("Welcome to ZON!"));

		// Bob commenting on Alice's post makes every other member of the group a reader of it,
		// which brings up the completion dialog for its author.
		AppTestSupport.serverCall("zon_member/post_message", "apiKey", p.keyB, "member_id", p.b, "group_id", p.group,
				"parent_id", p.postA, "message", "nice");
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		AppTestSupport.waitUntil("refreshed", () -> !main.loading);
		// The completion dialog appears after a delay, so the clock is moved on before it is read.
		AppTestSupport.advance(1500);
		Dialog allRead = ShadowDialog.getLatestDialog();
		assertTrue("everyone has read my post", allRead instanceof CompleteDialog && allRead.isShowing());
		// A click on the animated image closes the dialog.
		allRead.findViewById(R.id.gif_image_view).performClick();
		assertFalse(allRead.isShowing());
		// Held while the dialog was up, the comment mark follows.
		AppTestSupport.advance(1500);
		View mine = row(main, p.a);
		assertEquals("1", text(mine, R.id.num_of_comments_text_view));
		assertEquals("read and commented", View.VISIBLE,
				mine.findViewWithTag("image1").findViewById(R.id.comment_blow_image_view).getVisibility());

		int position = rowOf(main, "co_1");
		main.mainListView.performItemClick(null, position, position);
		Intent comments = shadowOf(main).getNextStartedActivityForResult().intent;
		assertTrue(comments.getBooleanExtra("company_user", false));
		String noticeId = comments.getStringExtra("parent_id");
		// Polls the group's member list until the first notice is the company post that was opened
		// and Alice's read_status on it is 0. If Alice is not among its readers, this poll returns
		// false.
		AppTestSupport.waitUntil("company post read", () -> {
			JSONObject notice = AppTestSupport.serverCall("zon_group/member_list", "apiKey", p.keyA, "member_id", p.a,
					"group_id", p.group).optJSONArray("notice").optJSONObject(0);
			JSONArray whoRead = notice.optJSONArray("who_read");
			for (int i = 0; i < whoRead.length(); i++) {
				if (p.a.equals(whoRead.optJSONObject(i).optString("member_id"))) {
					return noticeId.equals(notice.optString("parent_id")) && whoRead.optJSONObject(i).optInt("read_status") == 0;
				}
			}
			return false;
		});
		CommentActivity thread = AppTestSupport.start(CommentActivity.class, comments);
		// A company post opens its thread with the comment input hidden.
		assertEquals("no comment input", View.GONE, thread.findViewById(R.id.toolbar_layout).getVisibility());
	}

	@Test
	public void aChangedCatalogIsFetchedOnTheMainScreenAndAForcedUpdateRunsThroughUpdateActivity() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		// The status catalog was last checked two days ago, at an older version, and its files are gone.
		File catalog = new File(main.getFilesDir(), "status/image.json");
		// Deleting the catalog file, together with the older version and a check date two days
		// back (2 × 86 400 000 ms), makes the next resume fetch the catalog again.
		assertTrue(catalog.delete());
		prefs().edit().putString("status_image_version", "0")
				.putString("status_check_date", ZonUtils.formatDate(new Date(System.currentTimeMillis() - 2 * 86400000L)))
				.commit();
		mainController.pause().resume();
		AppTestSupport.waitUntil("catalog fetched", () -> "1".equals(prefs().getString("status_image_version", null))
				&& catalog.exists() && main.progressDialog == null);
		// The fetched catalog gives the screen six status groups.
		assertEquals(6, main.groups.size());

		// An install upgraded from 1.3.0 must reload both catalogs before anything else.
		prefs().edit().putString("application_version", "1.3.0").commit();
		DispatchActivity dispatch = AppTestSupport.start(DispatchActivity.class);
		AppTestSupport.advance(1000);
		Intent update = AppTestSupport.nextStarted(dispatch);
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		UpdateActivity updating = AppTestSupport.start(UpdateActivity.class, update);
		assertEquals(0, new DataManager(updating).getStatusList(false).size());
		// After OK, the update reloads both catalogs, clears require_data_update, sets the stamp
		// version and returns to DispatchActivity.
		clickOk();
		AppTestSupport.waitUntil("catalogs reloaded", updating::isFinishing);
		assertEquals(DispatchActivity.class.getName(), AppTestSupport.nextStarted(updating).getComponent().getClassName());
		assertFalse(prefs().contains("require_data_update"));
		assertEquals("1", prefs().getString("stamp_image_version", null));
		assertEquals(6, new DataManager(updating).getStatusList(false).size());
	}

	@Test
	public void theChosenDisplayModeTurnsTheBoardIntoTheTimeline() {
		Pair p = new Pair();
		p.post(p.keyA, p.a, "alice again");
		MainActivity main = enterMain(p.b);
		// The board shows 3 rows: one each for Alice and Bob, their latest posts only, plus the
		// company row.
		AppTestSupport.waitUntil("board", () -> main.listAdapter.getCount() == 3);
		assertTrue("a company row on the board", rowOf(main, "co_1") >= 0);

		chooseOther(main, 0);
		ShadowActivity.IntentForResult settingsRequest = shadowOf(main).getNextStartedActivityForResult();
		SettingActivity settings = AppTestSupport.start(SettingActivity.class, settingsRequest.intent);
		Preference item = settings.findPreference("main_display_mode");
		// Calls the preference's click listener directly to open the display-mode chooser, then
		// runs that chooser as its own activity.
		item.getOnPreferenceClickListener().onPreferenceClick(item);
		ShadowActivity.IntentForResult modeRequest = shadowOf(settings).getNextStartedActivityForResult();
		SettingMainDisplayModeActivity modes = AppTestSupport.start(SettingMainDisplayModeActivity.class, modeRequest.intent);
		ListView choices = (ListView) modes.findViewById(R.id.listView1);
		assertEquals(2, choices.getAdapter().getCount());
		View change = modes.findViewById(R.id.change_button);
		// The change button stays disabled until a mode is picked.
		assertFalse(change.isEnabled());
		choices.performItemClick(null, 1, 1);
		change.performClick();
		AppTestSupport.waitUntil("mode saved", modes::isFinishing);
		assertEquals(1, prefs().getInt("main_display_mode", 0));
		// The results are handed back by hand. Main receives RESULT_CANCELED, yet the timeline
		// follows, so the mode comes from the stored preference and not from the result.
		shadowOf(settings).receiveResult(modeRequest.intent, Activity.RESULT_OK, null);
		shadowOf(main).receiveResult(settingsRequest.intent, Activity.RESULT_CANCELED, null);

		AppTestSupport.waitUntil("timeline", () -> !main.loading && main.listAdapter.getCount() == 3
				&& rowOf(main, "co_1") < 0);
		// The timeline lists each post, so both of Alice's posts appear, and the company row is
		// gone.
		assertEquals(2, countRows(main, p.a));
	}

	private static String uniqueId(String prefix) {
		// Adds the nano clock's last six decimal digits to the prefix; for example, "ma" with
		// 123456789012 gives "ma789012".
		return prefix + System.nanoTime() % 1000000;
	}

	/** Logs in through the app, picks the first group of the group list and opens the main screen. */
	private static MainActivity enterMain(String memberId, String... extras) {
		// Drains every activity started so far on the application, so the login's started screen
		// read below is this login's.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens opened earlier in the test are not the ones looked for here
		}
		Intent groupList = AppTestSupport.logIn(memberId, PASSWORD);
		assertEquals(GroupListActivity.class.getName(), groupList.getComponent().getClassName());
		GroupListActivity list = AppTestSupport.start(GroupListActivity.class, groupList);
		ListView listView = (ListView) list.findViewById(R.id.group_list_view);
		// Waits for more than one entry before picking entry 0, so the list has loaded from the
		// server.
		AppTestSupport.waitUntil("group list", () -> listView.getAdapter().getCount() > 1);
		listView.performItemClick(null, 0, 0);
		Intent[] main = new Intent[1];
		AppTestSupport.waitUntil("main screen", () -> (main[0] = AppTestSupport.nextStarted(list)) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		// Extras come as key, value pairs; an odd count throws when the last key has no value.
		for (int i = 0; i < extras.length; i += 2) {
			main[0].putExtra(extras[i], extras[i + 1]);
		}
		// setup() runs create, start and resume; the extras must already be on the intent, because
		// the screen reads them while it is created.
		mainController = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
		MainActivity activity = mainController.get();
		// Drains the for-result starts made while the screen was set up, so later checks see only
		// what the test's own steps open.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// the screens the login and the group list opened
		}
		AppTestSupport.waitUntil("main list loaded", () -> !activity.loading);
		return activity;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns the first adapter index whose key equals the member id, or -1. The key holds a
	 * member id, or "co_1" for the company post.
	 */
	private static int rowOf(MainActivity main, String memberId) {
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			if (memberId.equals(main.listAdapter.getItem(i).getKey())) {
				return i;
			}
		}
		return -1;
	}

	private static int rowWith(MainActivity main, String message) {
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			if (message.equals(main.listAdapter.getItem(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The item's getUrl holds the post's parent_id, which is the id the server returned when it
	 * was posted.
	 */
	private static int rowOfPost(MainActivity main, String parentId) {
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			if (parentId.equals(main.listAdapter.getItem(i).getUrl())) {
				return i;
			}
		}
		return -1;
	}

	private static int countRows(MainActivity main, String memberId) {
		int n = 0;
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			if (memberId.equals(main.listAdapter.getItem(i).getKey())) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Asserts the member is listed, then inflates a fresh row view with no view to reuse, so the
	 * view reflects the adapter's current data rather than what is on screen.
	 */
	private static View row(MainActivity main, String memberId) {
		int position = rowOf(main, memberId);
		assertTrue(memberId + " listed", position >= 0);
		return main.listAdapter.getView(position, null, main.mainListView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Who read the post, as the server tells its author. */
	private static String readers(Pair p, String parentId) {
		// Asks as Alice, the author, and returns the who_read array as JSON text.
		JSONArray who = AppTestSupport.serverCall("zon_group/read_member_list", "apiKey", p.keyA, "member_id", p.a,
				"group_id", p.group, "parent_id", parentId).optJSONObject("member").optJSONArray("who_read");
		return who.toString();
	}

	private static void longPress(MainActivity main, int position) {
		// Calls the long-click listener directly, with a null view and the position as id.
		main.mainListView.getOnItemLongClickListener().onItemLongClick(main.mainListView, null, position, position);
	}

	/** OK on the latest alert dialog; the dialog hands the click on through the main looper. */
	private static void clickOk() {
		// The positive button's click is only posted; idling the main looper runs it before the
		// caller checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the group list the main screen opened to change to the group, and hands its answer back. */
	private static void switchThroughGroupList(MainActivity main, String groupId) {
		// Takes the next for-result start, which must be the group list with change_group_id set
		// to the target group.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GroupListActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(groupId, request.intent.getStringExtra("change_group_id"));
		GroupListActivity list = AppTestSupport.start(GroupListActivity.class, request.intent);
		AppTestSupport.waitUntil("group list answers", list::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Passes the finished list's result code and intent back to the main screen, which
		// switches group from them.
		shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Menu "other", then the item at the index of the list it shows. */
	private static void chooseOther(MainActivity main, int index) {
		// Needs the menu-closed call and the looper idle, like the invitation flow, before the
		// chosen item's screen has started.
		shadowOf(main).clickMenuItem(R.id.menu_other);
		main.onOptionsMenuClosed(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertOpens(MainActivity main, Class<?> screen, Runnable action) {
		// Runs the step, then expects the first started screen to be the given class. It drains
		// any further ones so that the next call sees only its own screen.
		action.run();
		Intent started = AppTestSupport.nextStarted(main);
		assertNotNull(screen.getSimpleName() + " started", started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		while (AppTestSupport.nextStarted(main) != null) {
			// one screen a step
		}
	}

	/** Long-presses the member's row and returns the list of the contact dialog it opens. */
	private static ListView contactChoices(MainActivity main, String memberId) {
		longPress(main, rowOf(main, memberId));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's list is found by walking its view tree, since its id is not used here.
		assertTrue(dialog.isShowing());
		ListView list = findList(dialog.getWindow().getDecorView());
		assertNotNull(list);
		return list;
	}

	/**
	 * Depth-first search for the first ListView whose adapter is a ContactListAdapter; returns
	 * null if none is found.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof ContactListAdapter) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Lets the clock run while the screen draws its frames (the character slides as it is drawn). */
	private static void frames(MainActivity main, long millis) {
		// A 1×1 bitmap is enough, because only the drawing calls matter and not the pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// One draw per 100 ms step; for example, 2500 ms gives 25 advances and 25 draws.
		for (long t = 0; t < millis; t += 100) {
			AppTestSupport.advance(100);
			main.getWindow().getDecorView().draw(canvas);
		}
	}

	/** The list's scroll listener, which the platform calls when a scroll comes to rest. */
	private static OnScrollListener scrollListener(ListView listView) {
		// AbsListView keeps its listener in the private field mOnScrollListener with no getter, so
		// it is read by reflection. Any reflection failure becomes an IllegalStateException.
		try {
			Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
			field.setAccessible(true);
			return (OnScrollListener) field.get(listView);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
