/*
 * Exercises the group screens with Robolectric against the server replacement of AppTestSupport:
 * listing, choosing, creating, editing, joining, leaving and deleting groups, the image catalogs
 * fetched when a group is chosen, links and install referrers routed through DispatchActivity, and
 * the owner's member list. Each test makes its own members with uid and newMember, logs in through
 * logIn, and then starts screens from the intents the previous screen started, read with
 * nextStarted. Results between screens are handed over by hand with receiveResult, and returnTo
 * also pauses and resumes the list around them. Data loaded from the server is polled with
 * waitUntil, and assertions check the screens, the preferences, DataManager and the server.
 */
package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.galleryPicture;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.logIn;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.newGroup;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.newMember;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.nextStarted;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.serverCall;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.start;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/**
	 * One password for every member made here; newKey relies on it to log a member in again.
	 */
	private static final String PASSWORD = "secret1";

	/**
	 * Puts a clock suffix below 1000000 after the prefix so that member ids from separate tests do
	 * not collide on the server; for example, "o" and 123456 give o123456.
	 */
	private static String uid(String prefix) {
		return prefix + System.nanoTime() % 1000000;
	}

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Test
	public void groupListLoadsJoinedGroupsOpensOneAndOffersEditCreateJoin() {
		String owner = uid("o"), me = uid("m");
		String ownerKey = newMember(owner, PASSWORD, "Owner");
		String myKey = newMember(me, PASSWORD, "Me");
		newGroup(myKey, me, "Mine");
		Intent next = logIn(me, PASSWORD);
		// joined on another device after the login: only the list's own load can bring it
		String theirs = newGroup(ownerKey, owner, "Theirs");
		serverCall("zon_group/joining", "apiKey", myKey, "member_id", me, "group_id", theirs, "is_joining", "1");

		GroupListActivity list = start(GroupListActivity.class, next);
		// The adapter counts one row more than there are groups, so two groups give 3. The
		// position of Theirs among the first two rows is not fixed here, so it is found by id.
		waitUntil("both groups listed", () -> list.groupAdapter.getCount() == 3);
		int row = list.groupAdapter.getItem(0).getId().equals(theirs) ? 0 : 1;

		// The edit button switches the title to the edit title; pressing it again leaves edit mode
		// before the menu and the row click.
		list.findViewById(R.id.edit_button).performClick();
		assertEquals(list.getString(R.string.title_activity_group_list_edit),
				((TextView) list.findViewById(R.id.title_text)).getText().toString());
		list.findViewById(R.id.edit_button).performClick();

		// The options menu is built on a RoboMenu and must have two items: register leads to
		// GroupDetailActivity and join leads to GroupJoinActivity.
		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		list.onOptionsItemSelected(menu.findItem(R.id.menu_group_register));
		assertEquals(GroupDetailActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		list.onOptionsItemSelected(menu.findItem(R.id.menu_group_join));
		assertEquals(GroupJoinActivity.class.getName(), nextStarted(list).getComponent().getClassName());

		// Choosing Theirs must start MainActivity with its id and store that id as
		// current_group_id. The start is polled because it does not happen during the click
		// itself.
		list.listView.performItemClick(null, row, row);
		Intent[] main = new Intent[1];
		waitUntil("main screen of the chosen group", () -> (main[0] = nextStarted(list)) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertEquals(theirs, main[0].getStringExtra("group_id"));
		assertEquals(theirs, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("current_group_id", null));
	}

	@Test
	public void choosingAGroupDownloadsAndUnpacksTheImageCatalogsOnceAndKeepsTheirVersions() throws Exception {
		String me = uid("c");
		newGroup(newMember(me, PASSWORD, "Cat"), me, "Catalogs");
		Intent next = logIn(me, PASSWORD);
		// Opening the first group fetches the status and stamp catalogs and unpacks them under
		// files/status and files/stamp.
		GroupListActivity list = openFirstGroup(next);

		File files = RuntimeEnvironment.getApplication().getFilesDir();
		DataManager data = new DataManager(list);
		// unpackedImages checks each file named in a catalog's image.json. Its count must match
		// what DataManager lists, and both catalog versions must be recorded as 1 in the
		// preferences and on the screen.
		assertEquals(unpackedImages(new File(files, "status")), data.getStatusList(true).size());
		assertEquals(unpackedImages(new File(files, "stamp")), data.getStamps(true).size());
		assertTrue(data.getStatusList(true).size() > 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
		assertEquals("1", prefs.getString("status_image_version", null));
		assertEquals("1", prefs.getString("stamp_image_version", null));
		assertEquals("1", list.latestStatusVersion);
		assertEquals("1", list.latestStampVersion);

		// with the versions kept, choosing again (now from the main screen) checks the catalogs but
		// downloads nothing, and the choice goes back to the main screen
		new File(files, "status/image.json").delete();
		new File(files, "stamp/image.json").delete();
		// With both image.json files deleted, any new unpacking would bring them back, so their
		// absence afterwards shows that nothing was unpacked again.
		GroupListActivity again = start(GroupListActivity.class, new Intent(list, GroupListActivity.class));
		waitUntil("group list", () -> again.groupAdapter.getCount() > 1);
		again.listView.performItemClick(null, 0, 0);
		// The second screen finishes with RESULT_OK on the choice. The deleted files stay absent,
		// while DataManager still lists statuses.
		waitUntil("group chosen", again::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		assertFalse(new File(files, "status/image.json").exists());
		assertFalse(new File(files, "stamp/image.json").exists());
		assertTrue(data.getStatusList(true).size() > 0);
	}

	@Test
	public void aCatalogArchiveThatCannotBeReadEndsItsUnpackingWithTheFailureMessage() {
		// Records the what of the last message posted to the handler; the one-element array lets
		// the anonymous class write it.
		int[] last = { 0 };
		ZonHandler handler = new ZonHandler() {
			@Override
			public void handleMessage(Message message) {
				last[0] = message.what;
			}
		};
		FileManager files = new FileManager(RuntimeEnvironment.getApplication());
		// The archive path lies in the temp directory where no file was created, so the unpacking
		// has nothing to read. Once the main looper has run, the last message must carry what -1.
		files.extractZip(files.getTempPath("missing.tar"), "status", handler);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, last[0]);
	}

	@Test
	public void theGroupListPausedAndResumedWhileItLoadsStillListsTheGroupsFromTheServer() {
		String me = uid("p");
		String myKey = newMember(me, PASSWORD, "Me");
		newGroup(myKey, me, "Mine");
		Intent next = logIn(me, PASSWORD);
		// The second group is made after login, so only the list's own server load can show it.
		newGroup(myKey, me, "Later");
		ActivityController<GroupListActivity> screen;
		// the server answers only once the screen has been paused and resumed
		synchronized (AppTestSupport.SERVER) {
			// The screen is set up, paused and resumed while this thread holds the SERVER monitor.
			// After the block, the list must still fill to both groups plus the extra row.
			screen = Robolectric.buildActivity(GroupListActivity.class, next).setup();
			screen.pause().resume();
		}
		waitUntil("both groups listed", () -> screen.get().groupAdapter.getCount() == 3);
	}

	@Test
	public void inTimelineModeChoosingAGroupLoadsItsTimelineBeforeTheMainScreen() {
		String me = uid("t"), other = uid("u");
		String groupId = newGroup(newMember(me, PASSWORD, "Tim"), me, "Timeline");
		String otherKey = newMember(other, PASSWORD, "Uma");
		serverCall("zon_group/joining", "apiKey", otherKey, "member_id", other, "group_id", groupId, "is_joining", "1");
		// Uma posts a status with a message to the group before Tim logs in.
		serverCall("zon_member/post_status", "apiKey", otherKey, "member_id", other, "status_id", "2",
				"message", "on my way", "group_ids", groupId);
		Intent next = logIn(me, PASSWORD);
		// Display mode 1 in the preferences puts the list in timeline mode. Choosing a group must
		// then have the group's timeline in DataManager by the time the main screen is started.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("main_display_mode", 1).commit();

		GroupListActivity list = openFirstGroup(next);
		// The timeline holds a single record, with Uma's member id as its key and her message as
		// its name.
		ArrayList<?> timeline = new DataManager(list).getAllTimelineMembers();
		assertEquals(1, timeline.size());
		assertEquals(other, ((DocumentRecord) timeline.get(0)).getKey());
		assertEquals("on my way", ((DocumentRecord) timeline.get(0)).getName());
	}

	@Test
	public void switchingToAGroupFromTheMainScreenReturnsThatGroupInTimelineModeToo() {
		String me = uid("w");
		String key = newMember(me, PASSWORD, "Wes");
		newGroup(key, me, "First");
		newGroup(key, me, "Second");
		GroupListActivity list = openFirstGroup(logIn(me, PASSWORD));
		// Timeline mode is set only after the first opening, so the switch below runs in it.
		PreferenceManager.getDefaultSharedPreferences(list).edit().putInt("main_display_mode", 1).commit();
		String target = list.groupAdapter.getItem(1).getId();

		// change_group_id makes the list switch without a click: it finishes with the target in
		// its result intent and stores the target as current_group_id.
		GroupListActivity switcher = start(GroupListActivity.class,
				new Intent(list, GroupListActivity.class).putExtra("change_group_id", target));
		waitUntil("group switched", switcher::isFinishing);
		assertEquals(target, shadowOf(switcher).getResultIntent().getStringExtra("group_id"));
		assertEquals(target, PreferenceManager.getDefaultSharedPreferences(list).getString("current_group_id", null));
	}

	@Test
	public void aNewUserCreatesAGroupWithAPictureAndEditsItFromTheList() throws Exception {
		String me = uid("d");
		newMember(me, PASSWORD, "Dora");
		// Built through its own controller so that returnTo can pause and resume the list around
		// each result.
		ActivityController<GroupListActivity> screen = Robolectric.buildActivity(GroupListActivity.class,
				logIn(me, PASSWORD)).setup();
		GroupListActivity list = screen.get();
		// A member with no group gets the first-group dialog, and its register button starts
		// GroupDetailActivity.
		waitUntil("first-group dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.register_button) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.register_button).performClick();
		Intent create = nextStarted(list);

		GroupDetailActivity detail = start(GroupDetailActivity.class, create);
		((EditText) detail.findViewById(R.id.group_name_edit_text)).setText("Climbers");
		((CheckBox) detail.findViewById(R.id.allow_check_box)).setChecked(false);
		// A picture is chosen through the screen's ACTION_PICK before saving.
		pickPicture(detail);
		detail.findViewById(R.id.action_button).performClick();
		waitUntil("group created", detail::isFinishing);
		// The result must come back to the list before its adapter shows the new group.
		returnTo(screen, create, detail);

		// One group plus the adapter's extra row. The server's group id is five capitals or
		// digits, for example AB12C.
		assertEquals(2, list.groupAdapter.getCount());
		String groupId = list.groupAdapter.getItem(0).getId();
		assertTrue(groupId, groupId.matches("[A-Z0-9]{5}"));
		View row = list.groupAdapter.getView(0, null, list.listView);
		assertEquals("Climbers", ((TextView) row.findViewById(R.id.name_text_view)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.id_text_view)).getText().toString().endsWith(groupId));
		// With joining not allowed, the group reads as not verified; after the edit below allows
		// joining, isVerified is true.
		assertFalse(list.groupAdapter.getItem(0).isVerified());
		// The group picture is fetched into files/group under the group id; deleting the picture
		// in the edit later removes this file.
		File picture = new File(list.getFilesDir(), "group/" + groupId);
		waitUntil("group picture downloaded", picture::isFile);

		// edit mode: the row's edit button opens the group's details for a change
		list.toggleEditMode();
		list.groupAdapter.getView(0, null, list.listView).findViewById(R.id.group_edit_button).performClick();
		Intent edit = nextStarted(list);
		detail = start(GroupDetailActivity.class, edit);
		assertEquals(groupId, ((TextView) detail.findViewById(R.id.group_id_text_vew)).getText().toString());
		assertEquals("Climbers", ((EditText) detail.findViewById(R.id.group_name_edit_text)).getText().toString());
		((EditText) detail.findViewById(R.id.group_name_edit_text)).setText("Boulderers");
		((CheckBox) detail.findViewById(R.id.allow_check_box)).setChecked(true);
		// The show-old-status box starts checked. Unchecking it makes isActive false locally and
		// is_display_old_status 0 on the server.
		CheckBox status = (CheckBox) detail.findViewById(R.id.status_check_box);
		assertTrue(status.isChecked());
		status.setChecked(false);
		detail.findViewById(R.id.delete_picture_image_button).performClick();
		detail.findViewById(R.id.action_button).performClick();
		waitUntil("group changed", detail::isFinishing);
		returnTo(screen, edit, detail);

		assertEquals("Boulderers", list.groupAdapter.getItem(0).getName());
		assertTrue(list.groupAdapter.getItem(0).isVerified());
		assertFalse(list.groupAdapter.getItem(0).isActive());
		assertFalse(picture.exists());
		// belong_list, called with the apiKey the app stored, confirms that the server took the
		// change; image_id is JSON null once the picture is deleted.
		JSONObject onServer = serverCall("zon_group/belong_list", "apiKey", apiKeyOf(list), "member_id", me)
				.optJSONArray("group").optJSONObject(0);
		assertEquals("Boulderers", onServer.optString("group_name"));
		assertEquals(1, onServer.optInt("is_allow_join"));
		assertEquals(0, onServer.optInt("is_display_old_status"));
		assertTrue(onServer.isNull("image_id"));
	}

	@Test
	public void joiningByIdTakesOnlyFiveLettersOrDigitsRefusesAnUnknownIdAndJoinsAKnownOne() {
		String owner = uid("o"), me = uid("j");
		String groupId = newGroup(newMember(owner, PASSWORD, "Owner"), owner, "Runners");
		newMember(me, PASSWORD, "Jo");
		GroupListActivity list = start(GroupListActivity.class, logIn(me, PASSWORD));
		waitUntil("first-group dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.join_button) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.join_button).performClick();
		Intent join = nextStarted(list);

		GroupJoinActivity activity = start(GroupJoinActivity.class, join);
		// The id field filters input: "ab-1" leaves it empty, and "QQQQQ9" is cut to its first
		// five characters.
		EditText idField = (EditText) activity.findViewById(R.id.group_id_edit_text);
		idField.setText("ab-1");
		assertEquals("", idField.getText().toString());
		idField.setText("QQQQQ9");
		assertEquals("QQQQQ", idField.getText().toString());
		// QQQQQ names no group, so the screen stays open with the refusal message once its
		// progress dialog closes.
		activity.findViewById(R.id.join_button).performClick();
		waitUntil("refusal", () -> !activity.progressDialog.isShowing());
		assertEquals("No group has this ID.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		idField.setText(groupId);
		activity.findViewById(R.id.join_button).performClick();
		waitUntil("joined", activity::isFinishing);
		// The join result is handed back to the list by hand. The joined group must then be at
		// position 0 locally and first in the server's list.
		shadowOf(list).receiveResult(join, shadowOf(activity).getResultCode(), null);
		assertEquals(groupId, list.groupAdapter.getItem(0).getId());
		assertEquals(groupId, serverCall("zon_group/belong_list", "apiKey", apiKeyOf(list), "member_id", me)
				.optJSONArray("group").optJSONObject(0).optString("group_id"));
	}

	@Test
	public void aGroupLinkGoesThroughDispatchToTheCheckThatJoinsAndBackToTheList() {
		String owner = uid("o"), me = uid("l");
		String groupId = newGroup(newMember(owner, PASSWORD, "Owner"), owner, "Readers");
		newMember(me, PASSWORD, "Lin");
		logIn(me, PASSWORD);

		// The link carries the group id in its path. After AppTestSupport.advance(1500), the
		// splash has started DispatchActivity.
		SplashActivity splash = start(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("bddcontribution://j/" + groupId)));
		AppTestSupport.advance(1500);
		DispatchActivity dispatch = start(DispatchActivity.class, nextStarted(splash));
		// Dispatch hands the id to GroupCheckActivity, which joins and starts dispatch again with
		// join_completed set. Dispatch then starts the group list, which opens with a notice
		// naming the joined group.
		Intent check = nextStarted(dispatch);
		assertEquals(GroupCheckActivity.class.getName(), check.getComponent().getClassName());
		assertEquals(groupId, check.getStringExtra("group_id"));

		GroupCheckActivity checker = start(GroupCheckActivity.class, check);
		Intent[] back = new Intent[1];
		waitUntil("join reported to dispatch", () -> (back[0] = nextStarted(checker)) != null);
		assertTrue(back[0].getBooleanExtra("join_completed", false));
		Intent listIntent = nextStarted(start(DispatchActivity.class, back[0]));
		assertEquals(GroupListActivity.class.getName(), listIntent.getComponent().getClassName());
		GroupListActivity list = start(GroupListActivity.class, listIntent);
		assertEquals("Readersに参加しました。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(groupId, list.groupAdapter.getItem(0).getId());
		assertEquals(groupId, serverCall("zon_group/belong_list", "apiKey", apiKeyOf(list), "member_id", me)
				.optJSONArray("group").optJSONObject(0).optString("group_id"));
	}

	@Test
	public void anUnknownGroupFromTheInstallReferrerOffersARetryAndIsForgottenOnNo() {
		String me = uid("r");
		newMember(me, PASSWORD, "Rae");
		logIn(me, PASSWORD);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// An unknown id in referrer_group_id sends a DispatchActivity started with no intent data
		// on to GroupCheckActivity.
		prefs.edit().putString("referrer_group_id", "QQQQQ").commit();

		Intent check = nextStarted(start(DispatchActivity.class));
		assertEquals(GroupCheckActivity.class.getName(), check.getComponent().getClassName());
		GroupCheckActivity checker = start(GroupCheckActivity.class, check);
		String retry = checker.getString(R.string.dialog_message_retry_join_group);
		waitUntil("retry offered", () -> retry.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		// Declining the retry finishes the check and removes the referrer id from the preferences.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("check given up", checker::isFinishing);
		assertNull(prefs.getString("referrer_group_id", null));
	}

	@Test
	public void aMemberLeavesAGroupAndAnOwnerDeletesOneAfterConfirming() {
		String owner = uid("o"), me = uid("v");
		String ownerKey = newMember(owner, PASSWORD, "Owner");
		String theirs = newGroup(ownerKey, owner, "Theirs");
		String myKey = newMember(me, PASSWORD, "Vic");
		String mine = newGroup(myKey, me, "Mine");
		String spare = newGroup(myKey, me, "Spare");
		serverCall("zon_group/joining", "apiKey", myKey, "member_id", me, "group_id", theirs, "is_joining", "1");
		// Four rows: three groups plus the adapter's extra row.
		GroupListActivity list = start(GroupListActivity.class, logIn(me, PASSWORD));
		waitUntil("group list", () -> list.groupAdapter.getCount() == 4);
		// In edit mode, a group owned by another member shows a leave button and no delete button,
		// while an own group hides leave.
		list.toggleEditMode();
		assertEquals(View.VISIBLE, rowOf(list, theirs).findViewById(R.id.group_leave_button).getVisibility());
		assertEquals(View.INVISIBLE, rowOf(list, theirs).findViewById(R.id.group_delete_button).getVisibility());
		assertEquals(View.INVISIBLE, rowOf(list, spare).findViewById(R.id.group_leave_button).getVisibility());

		// Leaving and deleting each need the confirm's OK, and the list shrinks by one after each
		// server answer.
		rowOf(list, theirs).findViewById(R.id.group_leave_button).performClick();
		confirm();
		waitUntil("left", () -> list.groupAdapter.getCount() == 3);
		rowOf(list, spare).findViewById(R.id.group_delete_button).performClick();
		confirm();
		waitUntil("deleted", () -> list.groupAdapter.getCount() == 2);

		assertEquals(mine, list.groupAdapter.getItem(0).getId());
		JSONArray onServer = serverCall("zon_group/belong_list", "apiKey", apiKeyOf(list), "member_id", me)
				.optJSONArray("group");
		assertEquals(1, onServer.length());
		assertEquals(mine, onServer.optJSONObject(0).optString("group_id"));
		// The local group table also keeps only Mine.
		assertEquals(1, new DataManager(list).getGroups().size());

		// the last group cannot be deleted
		rowOf(list, mine).findViewById(R.id.group_delete_button).performClick();
		assertEquals("グループは最低１つ必要です。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void groupsGoneOrLeftOnTheServerAreRemovedLocallyWithANoticeAndTheLastOneLeadsToTheFirstGroupDialog() {
		String owner = uid("o"), me = uid("g");
		String ownerKey = newMember(owner, PASSWORD, "Owner");
		String removedFrom = newGroup(ownerKey, owner, "Removed");
		String deleted = newGroup(ownerKey, owner, "Deleted");
		String myKey = newMember(me, PASSWORD, "Gus");
		for (String group : new String[] { removedFrom, deleted }) {
			serverCall("zon_group/joining", "apiKey", myKey, "member_id", me, "group_id", group, "is_joining", "1");
		}
		GroupListActivity list = start(GroupListActivity.class, logIn(me, PASSWORD));
		waitUntil("group list", () -> list.groupAdapter.getCount() == 3);
		// After Gus's list has loaded, the owner removes him from one group, naming him as the
		// target, and deletes the other.
		serverCall("zon_group/joining", "apiKey", ownerKey, "member_id", owner, "group_id", removedFrom,
				"is_joining", "0", "target_member_id", me);
		serverCall("zon_group/delete", "apiKey", ownerKey, "member_id", owner, "group_id", deleted);

		// Choosing each gone group shows its notice, and after OK the group is dropped from the
		// list. Once the last one is gone, the list is empty, DataManager has no groups,
		// group_registered is false and the first-group dialog is back.
		chooseAndAcknowledge(list, removedFrom, R.string.dialog_message_leave_group);
		waitUntil("list without the group left", () -> list.groupAdapter.getCount() == 2);
		assertEquals(deleted, list.groupAdapter.getItem(0).getId());
		chooseAndAcknowledge(list, deleted, R.string.dialog_message_delete_group);
		waitUntil("first-group dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.register_button) != null);
		assertEquals(0, list.groupAdapter.getCount());
		assertEquals(0, new DataManager(list).getGroups().size());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("group_registered", true));
	}

	@Test
	public void aMemberSetsTheirOwnShowOldStatusFlagInAnotherOwnersGroup() {
		String owner = uid("o"), me = uid("s");
		String groupId = newGroup(newMember(owner, PASSWORD, "Owner"), owner, "Theirs");
		String myKey = newMember(me, PASSWORD, "Sam");
		serverCall("zon_group/joining", "apiKey", myKey, "member_id", me, "group_id", groupId, "is_joining", "1");
		GroupListActivity list = start(GroupListActivity.class, logIn(me, PASSWORD));
		waitUntil("group list", () -> list.groupAdapter.getCount() == 2);
		list.toggleEditMode();
		// In edit mode, a row of another owner's group opens GroupJoinActivity for its settings
		// instead of GroupDetailActivity, with the join button gone.
		list.listView.performItemClick(null, 0, 0);
		Intent edit = nextStarted(list);
		assertEquals(GroupJoinActivity.class.getName(), edit.getComponent().getClassName());

		GroupJoinActivity activity = start(GroupJoinActivity.class, edit);
		assertEquals(View.GONE, activity.findViewById(R.id.join_button).getVisibility());
		CheckBox flag = (CheckBox) activity.findViewById(R.id.status_check_box);
		assertTrue("shows the flag as the server has it", flag.isChecked());
		flag.setChecked(false);
		activity.findViewById(R.id.change_button).performClick();
		waitUntil("flag set", activity::isFinishing);
		shadowOf(list).receiveResult(edit, shadowOf(activity).getResultCode(), null);

		assertFalse(list.groupAdapter.getItem(0).isActive());
		assertEquals(0, serverCall("zon_group/belong_list", "apiKey", apiKeyOf(list), "member_id", me)
				.optJSONArray("group").optJSONObject(0).optInt("is_display_old_status"));
		// The owner's flag is read through a fresh login and stays 1, so the setting is kept per
		// member.
		assertEquals("the owner's own flag stays", 1, serverCall("zon_group/belong_list", "apiKey", newKey(owner),
				"member_id", owner).optJSONArray("group").optJSONObject(0).optInt("is_display_old_status"));
	}

	@Test
	public void theOwnerSeesTheMembersInvitesByMailOrSmsAndRemovesAMember() {
		String owner = uid("o"), other = uid("b");
		String ownerKey = newMember(owner, PASSWORD, "Olga");
		String groupId = newGroup(ownerKey, owner, "Team");
		serverCall("zon_group/joining", "apiKey", newMember(other, PASSWORD, "Ben"), "member_id", other,
				"group_id", groupId, "is_joining", "1");
		GroupListActivity list = start(GroupListActivity.class, logIn(owner, PASSWORD));
		waitUntil("group list", () -> list.groupAdapter.getCount() == 2);
		// The owner opens the group's main screen and, from its menu, the member list.
		list.listView.performItemClick(null, 0, 0);
		Intent[] main = new Intent[1];
		waitUntil("main screen", () -> (main[0] = nextStarted(list)) != null);
		MainActivity mainActivity = start(MainActivity.class, main[0]);
		shadowOf(mainActivity).clickMenuItem(R.id.menu_member_list);
		MemberListActivity members = start(MemberListActivity.class, nextStarted(mainActivity));

		ListView rows = (ListView) members.findViewById(R.id.member_list_view);
		assertEquals(2, rows.getAdapter().getCount());
		// The owner is listed first by member id and Ben second by nickname; tapping Ben opens his
		// status history.
		assertEquals(owner, ((DocumentRecord) rows.getAdapter().getItem(0)).getKey());
		assertEquals("Ben", ((DocumentRecord) rows.getAdapter().getItem(1)).getValue());
		rows.performItemClick(null, 1, 1);
		Intent history = nextStarted(members);
		assertEquals(MemberStatusActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(other, history.getStringExtra("member_id"));

		// The add button offers invitations: item 0 builds a mailto view intent and item 1 an SMS
		// send intent, and each text holds the group id.
		members.findViewById(R.id.add_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = nextStarted(members);
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(groupId));
		members.findViewById(R.id.add_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = nextStarted(members);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(groupId));

		members.findViewById(R.id.edit_button).performClick();
		assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.member_delete_button)
				.getVisibility());
		// Keeps the latest dialog from before the row clicks. Tapping the owner's own row must
		// leave that dialog the latest, so no withdrawal dialog appeared.
		AlertDialog invitation = ShadowAlertDialog.getLatestAlertDialog();
		rows.performItemClick(null, 0, 0);
		assertSame("no withdrawal offered for oneself", invitation, ShadowAlertDialog.getLatestAlertDialog());
		// Tapping Ben's row in edit mode and confirming removes him locally and on the server.
		rows.performItemClick(null, 1, 1);
		confirm();
		waitUntil("member removed", () -> rows.getAdapter().getCount() == 1);
		assertEquals(1, serverCall("zon_group/member_list", "apiKey", ownerKey, "member_id", owner, "group_id", groupId)
				.optJSONArray("member").length());

		// The icon area closes the member list.
		members.findViewById(R.id.icon_layout).performClick();
		assertTrue(members.isFinishing());
	}

	/** Waits for the group list, chooses its first group and waits for the main screen to be started. */
	private static GroupListActivity openFirstGroup(Intent groupList) {
		GroupListActivity list = start(GroupListActivity.class, groupList);
		// More than one row means at least one group besides the adapter's extra row.
		waitUntil("group list", () -> list.groupAdapter.getCount() > 1);
		list.listView.performItemClick(null, 0, 0);
		Intent[] main = new Intent[1];
		waitUntil("main screen", () -> (main[0] = nextStarted(list)) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		return list;
	}

	/** Checks that every image the unpacked catalog's image.json names is there; returns their number. */
	private static int unpackedImages(File catalog) throws IOException, JSONException {
		// image.json is read as UTF-8, and each entry of its img array names a file that must
		// exist beside it.
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(catalog, "image.json").toPath()),
				StandardCharsets.UTF_8));
		JSONArray images = json.getJSONArray("img");
		for (int i = 0; i < images.length(); i++) {
			String file = images.getJSONObject(i).getString("file");
			assertTrue(file, new File(catalog, file).isFile());
		}
		return images.length();
	}

	/** The bound row view of the group in the list. */
	private static View rowOf(GroupListActivity list, String groupId) {
		// The last position is the extra row, so the search stops before it; an id that is not
		// found fails the test.
		for (int i = 0; i < list.groupAdapter.getCount() - 1; i++) {
			if (groupId.equals(list.groupAdapter.getItem(i).getId())) {
				return list.groupAdapter.getView(i, null, list.listView);
			}
		}
		throw new AssertionError("no row for " + groupId);
	}

	/** Presses OK on the latest confirmation dialog. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Chooses the group in the list, waits for the server's refusal notice and presses its OK. */
	private static void chooseAndAcknowledge(GroupListActivity list, String groupId, int noticeId) {
		// Clicks every row whose id matches, skipping the extra last row. It then waits until the
		// latest alert dialog's message equals the expected notice before pressing OK.
		for (int i = 0; i < list.groupAdapter.getCount() - 1; i++) {
			if (groupId.equals(list.groupAdapter.getItem(i).getId())) {
				list.listView.performItemClick(null, i, i);
			}
		}
		String notice = list.getString(noticeId);
		waitUntil("notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && notice.equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		confirm();
	}

	/** A fresh apiKey of the member (the server keeps every session). */
	private static String newKey(String memberId) {
		// Logs in again with the shared password and an empty gcm_reg_id and returns the new
		// session's apiKey.
		return serverCall("zon_member/login", "member_id", memberId, "password", PASSWORD, "gcm_reg_id", "")
				.optString("apiKey");
	}

	private static String apiKeyOf(Context context) {
		// The key the app stored at login, or empty if there is none.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("api_key", "");
	}

	/** Picks a picture for the group as the gallery would answer the screen's ACTION_PICK. */
	private static void pickPicture(GroupDetailActivity detail) throws IOException {
		// Writes a 40 by 30 PNG, turns it into a gallery Uri, and answers the screen's picker with
		// RESULT_OK and that Uri.
		File png = new File(detail.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = galleryPicture(png);
		// The screen gets window focus before its picture view is tapped.
		detail.onWindowFocusChanged(true);
		detail.findViewById(R.id.picture_image_view).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Hands the finished screen's result back to the list and resumes the list, as returning to it does. */
	private static void returnTo(ActivityController<GroupListActivity> screen, Intent request, Activity finished) {
		// Pausing first and resuming after the result follows the order of a return to a screen,
		// so the list's result handling runs before its resume.
		screen.pause();
		shadowOf(screen.get()).receiveResult(request, shadowOf(finished).getResultCode(), null);
		screen.resume();
	}
}
