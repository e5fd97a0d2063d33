/*
 * Drives the app's posting flows end to end in Robolectric against the test server: creating
 * statuses, attaching a gallery picture, sharing to chosen groups, stamping a comment thread, and
 * the checks a post needs before it is sent. Each test creates a fresh member and groups, enters
 * the main screen, opens the post or comment screen from it, and works its buttons and dialogs. It
 * then checks the result on the server through `serverCall` and on the main screen's list. The
 * helpers must run in order: `openContribution` pauses the main screen, and `backToMain` hands the
 * result back and resumes it. `settle` runs after every test.
 */
package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.enterMain;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.galleryPicture;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.newGroup;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.newMember;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.serverCall;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.start;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.GroupItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestSupport.PlatformTabHost.class, AppTestSupport.PlatformTabSpec.class})
public class PostingTest {

	// Used both to create each member and to log that member in, so signup and login always agree.
	private static final String PASSWORD = "secret1";

	// Takes the last six digits of the nanosecond clock, giving ids from "p0" to "p999999", e.g.
	// 123456789012 becomes "p789012". This keeps members from different test runs apart on the
	// shared server.
	private static String uid() {
		return "p" + System.nanoTime() % 1000000;
	}

	/** An earlier post of the member from another device, in every group of the member. */
	private static void postedBefore(String key, String member) {
		// The post's message is "hi", which the share test later reads back to show that a group
		// left out of the share kept this older post.
		serverCall("zon_member/post_status", "apiKey", key, "member_id", member, "status_id", "1", "message", "hi");
	}

	/** The main screen's post button; the main screen goes to the background under the post screen. */
	private static ContributionActivity openContribution(ActivityController<MainActivity> main) {
		// The click starts the post screen for a result. Taking that start intent and launching it
		// by hand is what lets the test reach the new activity.
		main.get().findViewById(R.id.post_button).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		// Pausing here mirrors the real lifecycle, so the later `resume` in `backToMain` triggers
		// whatever refresh the main screen does on return.
		main.pause();
		return start(ContributionActivity.class, intent);
	}

	/** Picks a status image in the status dialog: the given category tab, then the given cell. */
	private static void chooseStatus(ContributionActivity post, int tab, int cell) {
		post.findViewById(R.id.status_select_button).performClick();
		// The status button opens the selection dialog synchronously, so it is the latest dialog
		// right after the click.
		ImageSelectionDialog dialog = (ImageSelectionDialog) ShadowDialog.getLatestDialog();
		TabHost tabs = (TabHost) dialog.findViewById(R.id.category_tabhost);
		tabs.setCurrentTab(tab);
		GridView grid = (GridView) tabs.getCurrentView();
		grid.performItemClick(null, cell, cell);
		// Picking a cell closes the dialog, which may not happen at once, so the wait keeps later
		// steps from running while it is still open.
		waitUntil("status dialog closed", () -> !dialog.isShowing());
	}

	private static void send(ContributionActivity post, String message) {
		((EditText) post.findViewById(R.id.contribution_edit_text)).setText(message);
		post.findViewById(R.id.ok_layout).performClick();
	}

	/** Hands the post screen's result back to the main screen and brings it to the front. */
	private static void backToMain(ActivityController<MainActivity> main, ContributionActivity post) {
		// Precondition: the send must already have finished the post screen, or there is no result
		// to hand back.
		assertTrue(post.isFinishing());
		// The post screen's own start intent is passed as the request, so the result is matched to
		// the main screen's pending request for it.
		shadowOf(main.get()).receiveResult(post.getIntent(), shadowOf(post).getResultCode(),
				shadowOf(post).getResultIntent());
		main.resume();
	}

	/** The group's posts on the server, newest first. */
	private static JSONArray timeline(String key, String member, String groupId) {
		return serverCall("zon_group/member_timeline", "apiKey", key, "member_id", member, "group_id", groupId)
				.optJSONArray("timeline");
	}

	private static JSONObject newest(String key, String member, String groupId) {
		// Index 0 is the newest entry because the timeline comes newest first. `postedBefore` puts
		// a post in the group before a test reads it.
		return timeline(key, member, groupId).optJSONObject(0);
	}

	/** The picture the server keeps under the id, as a member's device downloads it. */
	private static byte[] image(String key, String member, String imageId) throws Exception {
		// Fetches the bytes the same way a member's device would, over plain HTTP with the
		// member's key in the query, so the test compares what is actually served.
		try (InputStream in = new URL(AppTestSupport.SERVER.baseUrl() + "api/api.php/zon_image/get_image.json?apiKey="
				+ key + "&member_id=" + member + "&image_id=" + imageId).openStream()) {
			return in.readAllBytes();
		}
	}

	private static String shownMessage(MainActivity main, String member) {
		// Returns the display name of the first list row keyed by the member, which the main
		// screen fills with that member's latest message, or null if no row matches.
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			if (member.equals(main.listAdapter.getItem(i).getKey())) {
				return main.listAdapter.getItem(i).getName();
			}
		}
		return null;
	}

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Test
	public void writeAPostWithAStatusImageChosenByCategory() {
		String me = uid();
		String key = newMember(me, PASSWORD, "Poster");
		String home = newGroup(key, me, "Home");
		postedBefore(key, me);
		ActivityController<MainActivity> main = enterMain(me, PASSWORD);
		ContributionActivity post = openContribution(main);

		// Picking cell 1 of this tab is expected to set status id "5", checked next before
		// anything is sent.
		chooseStatus(post, 2, 1); // tab 2 = second category ("doing"): busy, tired, hungry
		assertEquals("5", post.statusId);
		send(post, "Off to work");
		backToMain(main, post);

		// Waits on the server first, because the send completes in the background after the post
		// screen finishes.
		waitUntil("post on the server", () -> "Off to work".equals(newest(key, me, home).optString("message")));
		assertEquals("5", newest(key, me, home).optString("status_id"));
		waitUntil("post on the main screen", () -> "Off to work".equals(shownMessage(main.get(), me)));
	}

	@Test
	public void writeAPostWithAnAttachedPicture() throws Exception {
		String me = uid();
		String key = newMember(me, PASSWORD, "Poster");
		String home = newGroup(key, me, "Home");
		postedBefore(key, me);
		ActivityController<MainActivity> main = enterMain(me, PASSWORD);
		ContributionActivity post = openContribution(main);

		// A real 40x30 PNG is written under the app's files directory, so the later byte-for-byte
		// check compares against a known file.
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri uri = galleryPicture(picture);
		post.findViewById(R.id.image_select_button).performClick();
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Returns the picker result the way a gallery would, with the picture's content `Uri` as
		// data. The screen should resolve it back to the file path.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertEquals(picture.getAbsolutePath(), post.pictureFilePath);
		assertEquals(View.VISIBLE, post.findViewById(R.id.delete_picture_image_button).getVisibility());

		send(post, "At the beach");
		// Unlike a text-only post, the upload must be answered before the screen finishes, so the
		// test waits for that instead of checking at once.
		waitUntil("upload answered", post::isFinishing);
		backToMain(main, post);

		JSONObject sent = newest(key, me, home);
		assertEquals("At the beach", sent.optString("message"));
		assertEquals("image", sent.optString("image_kind"));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), image(key, me, sent.optString("image_id")));
	}

	@Test
	public void postToTwoOfThreeGroupsChosenInTheShareDialog() {
		String me = uid();
		String key = newMember(me, PASSWORD, "Poster");
		String first = newGroup(key, me, "Home");
		String second = newGroup(key, me, "Work");
		String third = newGroup(key, me, "Club");
		postedBefore(key, me);
		ActivityController<MainActivity> main = enterMain(me, PASSWORD);
		// The group the main screen opened on is the current group. `other` is `first` unless that
		// is the current one, then `second`.
		String current = main.get().getIntent().getStringExtra("group_id");
		String other = current.equals(first) ? second : first;
		ContributionActivity post = openContribution(main); // the current status stays chosen

		post.findViewById(R.id.group_share_button).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		ListView rows = (ListView) share.findViewById(R.id.group_list_view);
		// The share list always shows the current group in row 0, so the loop below starts at row
		// 1 and ticks only `other`.
		assertEquals(current, ((GroupItem) rows.getAdapter().getItem(0)).getId());
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			if (other.equals(((GroupItem) rows.getAdapter().getItem(i)).getId())) {
				rows.performItemClick(null, i, i);
			}
		}
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Button shareButton = (Button) post.findViewById(R.id.group_share_button);
		// The share button's label changes to the "selected group" text once the choice is
		// applied, which shows the dialog's OK was handled.
		waitUntil("share button updated",
				() -> post.getString(R.string.button_selected_group).equals(shareButton.getText().toString()));
		send(post, "To home and work");
		backToMain(main, post);

		waitUntil("post in the current group", () -> "To home and work".equals(newest(key, me, current).optString("message")));
		assertEquals("To home and work", newest(key, me, other).optString("message"));
		// The group left out is `third` unless `third` is current, then `second`. For example, if
		// current is `third`, then `other` is `first` and `second` must still show "hi".
		String notChosen = current.equals(third) ? second : third;
		assertEquals("hi", newest(key, me, notChosen).optString("message"));
	}

	@Test
	public void postAStampChosenByCategoryOnAPost() {
		String me = uid();
		String key = newMember(me, PASSWORD, "Poster");
		String home = newGroup(key, me, "Home");
		postedBefore(key, me);
		// The thread to comment on is identified by the parent id of the member's earlier post,
		// read before the main screen loads.
		String parent = newest(key, me, home).optString("parent_id");
		ActivityController<MainActivity> main = enterMain(me, PASSWORD);
		MainActivity screen = main.get();
		int row = -1;
		// Finds the member's row in the main list. If several rows match, the last one is kept.
		for (int i = 0; i < screen.listAdapter.getCount(); i++) {
			if (me.equals(screen.listAdapter.getItem(i).getKey())) {
				row = i;
			}
		}
		screen.mainListView.performItemClick(null, row, row);
		Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
		CommentActivity comments = start(CommentActivity.class, open);

		comments.findViewById(R.id.stamp_select_button).performClick();
		ImageSelectionDialog dialog = (ImageSelectionDialog) ShadowDialog.getLatestDialog();
		TabHost tabs = (TabHost) dialog.findViewById(R.id.category_tabhost);
		// The stamp dialog has three tabs, and tab 2 holds the second category.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		tabs.setCurrentTab(2); // second stamp category: stamps 5..8
		((GridView) tabs.getCurrentView()).performItemClick(null, 2, 2);

		// Cell 2 of a category that starts at stamp 5 gives image id 7 (5, 6, 7). The comment list
		// is searched as raw JSON text for that id.
		waitUntil("stamp on the server", () -> serverCall("zon_group/comment_list", "apiKey", key, "member_id", me,
				"group_id", home, "parent_id", parent).optJSONArray("message").toString().contains("\"image_id\":\"7\""));
	}

	@Test
	public void aPostNeedsAStatusImageAndAnUnreadablePictureStaysUnattached() {
		String me = uid();
		String key = newMember(me, PASSWORD, "Poster");
		// No earlier post is made here, so the member has no status yet, and opening the post
		// screen first asks for confirmation.
		newGroup(key, me, "Home");
		ActivityController<MainActivity> main = enterMain(me, PASSWORD);
		ContributionActivity post = openContribution(main);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(post.getString(R.string.dialog_message_status_post_confirm),
				((TextView) confirm.findViewById(R.id.textView1)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Sending without a chosen status must show the "not selected" error and leave the screen
		// open.
		send(post, "no status yet");
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(post.getString(R.string.dialog_message_status_not_selected),
				shadowOf(error).getMessage().toString());
		assertFalse(post.isFinishing());

		// Tapping the picture view also starts a picker.
		post.findViewById(R.id.picture_image_view).performClick();
		Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
		// A `Uri` for no file gives the screen nothing it can read, so no path is stored and the
		// delete button stays hidden.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(null)));
		assertNull(post.pictureFilePath);
		assertEquals(View.INVISIBLE, post.findViewById(R.id.delete_picture_image_button).getVisibility());
	}
}
