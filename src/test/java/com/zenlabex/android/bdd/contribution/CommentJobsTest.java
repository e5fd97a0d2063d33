/*
 * Drives the comment screen, the read list, a member's post history, my page and the picture and
 * audio viewers under Robolectric against the server replacement. Each test first builds server
 * state with form or multipart calls, mostly through Group. It then logs one member in with
 * enterMain, taps through the main list to the screen under test, and waits on the main looper
 * until the app's background requests have answered. Results are checked in adapters and views, in
 * the intents the screens start, and by reading back from the server.
 */
package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.StatusRecord;
import com.zenlabex.android.bdd.zon.view.ClickableTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/**
 * Comments on a post, who read it, a member's posts, my page and the picture and audio viewers,
 * each reached from the main screen as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

	/**
	 * The one password every member in these tests gets, so enterMain needs only a member id.
	 */
	private static final String PASSWORD = "secret1";

	/** Two members of one group, each with a post in it. */
	private static final class Group {
		/**
		 * Field initializers run in order before the constructor body, so both ids exist before
		 * registration and both apiKeys exist before A creates the group.
		 */
		final String a = uid("a"), b = uid("b");
		final String keyA = newMember(a, PASSWORD, "Alice"), keyB = newMember(b, PASSWORD, "Bob");
		final String id = newGroup(keyA, a, "Friends");
		String postA, postB;

		Group(String messageA) {
			// B joins before either post, so the main list later has a row for each of the two
			// members.
			serverCall("zon_group/joining", "apiKey", keyB, "member_id", b, "group_id", id, "is_joining", "1");
			postA = post(keyA, a, messageA);
			postB = post(keyB, b, "bob here");
		}

		String post(String key, String member, String message) {
			return serverCall("zon_member/post_status", "apiKey", key, "member_id", member, "status_id", "2",
					"message", message, "group_ids", id).optString("parent_id");
		}

		String comment(String key, String member, String parent, String message) {
			// Each call sends a fresh unique_code from uid; the returned message_id is what
			// remove_comment takes in the test that removes an already gone comment.
			return serverCall("zon_member/post_message", "apiKey", key, "member_id", member, "parent_id", parent,
					"group_id", id, "message", message, "unique_code", uid("u")).optString("message_id");
		}

		/** The comments on a post as the server holds them for the post's author. */
		JSONArray comments(String parent) {
			// Read with A's key whoever wrote the comments; tests check its length and the order
			// of its entries.
			return serverCall("zon_group/comment_list", "apiKey", keyA, "member_id", a, "group_id", id,
					"parent_id", parent).optJSONArray("message");
		}
	}

	private static String uid(String prefix) {
		// The suffix is the nanosecond clock modulo one million: at 123456789012 ns, uid("a")
		// gives "a789012"; two calls clash only if their remainders match.
		return prefix + System.nanoTime() % 1000000;
	}

	/** Logs in, lets the group list load the group and the catalogs, and opens the main screen with its rows. */
	private static ActivityController<MainActivity> enterMain(String member) {
		ActivityController<MainActivity> controller = AppTestSupport.enterMain(member, PASSWORD);
		// Every Group gives the main list a row for A and one for B, so waiting for more than one
		// row waits for both.
		waitUntil("main list", () -> !controller.get().loading && controller.get().mainListView.getCount() > 1);
		return controller;
	}

	private static int position(MainActivity main, String member) {
		ListView list = main.mainListView;
		// Scans the adapter rather than the visible children, so rows out of view count too; the
		// first row keyed by the member id wins.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (member.equals(((DocumentRecord) list.getAdapter().getItem(i)).getKey())) {
				return i;
			}
		}
		throw new AssertionError("no row of " + member);
	}

	/** The main list's row of a member's latest post. */
	private static View row(MainActivity main, String member) {
		// A null convertView gives a new view bound to the current data, with the listeners the
		// adapter sets on its parts.
		return main.mainListView.getAdapter().getView(position(main, member), null, main.mainListView);
	}

	/** Taps the member's row on the main screen and opens the comments it asks for. */
	private static CommentActivity openComments(ActivityController<MainActivity> main, String member) {
		// A null view and id 0 are enough: the list's item listener asks for the comment screen of
		// that row's post.
		main.get().mainListView.performItemClick(null, position(main.get(), member), 0);
		Intent intent = next(main.get());
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		// Main is paused as the platform would when another screen covers it; the stamp test
		// resumes it later to read the refreshed count.
		main.pause();
		CommentActivity comments = start(CommentActivity.class, intent);
		// Waiting for the result intent means the list has come from the server, so callers can
		// read it at once.
		waitUntil("comments from the server", () -> shadowOf(comments).getResultIntent() != null);
		return comments;
	}

	/** The screen the activity asked for last (the app starts every screen for a result). */
	private static Intent next(Activity activity) {
		// Each call takes one recorded request off the shadow; with none, reading .intent throws
		// NullPointerException, which fails the test.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/**
	 * A comment the server has taken: its unique code (thumbnail) is cleared once the answer came
	 * (null) and stays empty when the list is read again from the database ("").
	 */
	private static boolean sent(StatusRecord comment) {
		// Any other non-empty value is a unique code still waiting for the server's answer.
		return comment.getThumbnail() == null || comment.getThumbnail().isEmpty();
	}

	private static String texts(CommentActivity comments) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < comments.commentAdapter.getCount(); i++) {
			// A text comment carries its words in the author field; a stamp has an empty author
			// and its stamp id in location.
			StatusRecord r = (StatusRecord) comments.commentAdapter.getItem(i);
			boolean text = r.getAuthor() != null && !r.getAuthor().isEmpty();
			// Joined with "|": a text "first!" and then a stamp record with location "12" give
			// "first!|#12".
			s.append(i == 0 ? "" : "|").append(text ? r.getAuthor() : "#" + r.getLocation());
		}
		return s.toString();
	}

	/** Long-presses the comment, chooses "remove comment" and confirms. */
	private static void removeComment(CommentActivity comments, int position) {
		ListView list = comments.commentListView;
		// The list's own long-click listener is called directly, with a null view and the row
		// index as both position and id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		// Item 0 of the choice dialog is "remove comment"; the confirm that follows then becomes
		// the latest alert dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(comments.getString(R.string.dialog_message_confirm_remove_comment),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A finger down and up on the first characters of a text whose text starts with a link. */
	private static void tapLink(ClickableTextView text) {
		// Measured exactly 480 pixels wide with unbounded height, then laid out, so the view has a
		// text layout to map the touch point onto a character.
		text.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		text.layout(0, 0, text.getMeasuredWidth(), text.getMeasuredHeight());
		// Two pixels inside both paddings lands on the first character, where the link has to
		// start.
		float x = text.getTotalPaddingLeft() + 2, y = text.getTotalPaddingTop() + 2;
		long now = SystemClock.uptimeMillis();
		text.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at one point 50 ms apart make a tap, not a long press.
		text.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A post or comment with a file part (image_data), as the app's multipart upload sends it. */
	private static JSONObject postWithFile(String path, byte[] file, String... keysAndValues) throws Exception {
		String boundary = "b" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			// Each key and value pair becomes one form-data part; values go out raw in UTF-8, with
			// none of serverCall's URL encoding.
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + keysAndValues[i]
					+ "\"\r\n\r\n" + keysAndValues[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image_data\"; filename=\"f\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/api.php/" + path
				+ ".json").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toByteArray());
		}
		try (InputStream in = connection.getInputStream()) {
			JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			// A status other than success fails the test with the whole answer in the message;
			// otherwise only the data object is returned.
			assertEquals(path + ": " + json, "success", json.getString("status"));
			return json.getJSONObject("data");
		}
	}

	private static byte[] png(int width, int height) throws Exception {
		// A new RGB image is all black; only its size and PNG bytes matter, since downloads and
		// saved files are compared with them byte for byte.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	// ---------------------------------------------------------------- comments

	@Test
	@Config(shadows = {PlatformTabHost.class, PlatformTabSpec.class})
	public void commentAndStampOnAnotherMembersPostShowForBothWithTheCount() {
		// A's own comment comes first, so B's text and stamp are expected at indexes 1 and 2, on
		// the server and on the screen.
		Group g = new Group("hello");
		g.comment(g.keyA, g.a, g.postA, "first!");
		ActivityController<MainActivity> main = enterMain(g.b);
		CommentActivity comments = openComments(main, g.a);
		assertEquals("first!", texts(comments));

		((EditText) comments.findViewById(R.id.comment_edit_text)).setText("nice one");
		// The text is sent before the stamp is picked; the checks below expect the server to keep
		// that order.
		comments.findViewById(R.id.post_button).performClick();
		comments.findViewById(R.id.stamp_select_button).performClick();
		ImageSelectionDialog dialog = (ImageSelectionDialog) ShadowDialog.getLatestDialog();
		GridView stamps = (GridView) ((TabHost) dialog.findViewById(R.id.category_tabhost)).getCurrentView();
		// Item 1's id is read before the click so it can be matched against the server's image_id
		// and the list's "#" entry.
		String stamp = ((ImageItem) stamps.getAdapter().getItem(1)).getId();
		stamps.performItemClick(null, 1, 1);
		// Three entries mean A's comment and both of B's sends have landed; the checks below read
		// a fresh copy.
		waitUntil("comment and stamp on the server", () -> g.comments(g.postA).length() == 3);
		JSONArray onServer = g.comments(g.postA);
		assertEquals("nice one", onServer.optJSONObject(1).optString("message"));
		assertEquals(g.b, onServer.optJSONObject(2).optString("from_member_id"));
		assertEquals(stamp, onServer.optJSONObject(2).optString("image_id"));
		// Being on the server is not enough: the screen must also clear each row's pending unique
		// code, which sent() tests.
		waitUntil("both shown as sent", () -> texts(comments).equals("first!|nice one|#" + stamp)
				&& sent((StatusRecord) comments.commentAdapter.getItem(1))
				&& sent((StatusRecord) comments.commentAdapter.getItem(2)));

		// Hands the comment screen's result to main as the platform does when that screen
		// finishes, then resumes main before its row's count is read.
		shadowOf(main.get()).receiveResult(comments.getIntent(), shadowOf(comments).getResultCode(),
				shadowOf(comments).getResultIntent());
		main.resume();
		TextView count = (TextView) row(main.get(), g.a).findViewById(R.id.num_of_comments_text_view);
		assertEquals("3", count.getText().toString());
		// The server's member list keeps a comment_cnt per member, and A's entry must also say 3;
		// other entries are skipped.
		JSONArray boardOfA = serverCall("zon_group/member_list", "apiKey", g.keyA, "member_id", g.a, "group_id", g.id)
				.optJSONArray("member");
		for (int i = 0; i < boardOfA.length(); i++) {
			if (g.a.equals(boardOfA.optJSONObject(i).optString("member_id"))) {
				assertEquals(3, boardOfA.optJSONObject(i).optInt("comment_cnt"));
			}
		}
	}

	@Test
	public void ownCommentIsRemovedOnTheServerAfterTheConfirm() {
		Group g = new Group("hello");
		g.comment(g.keyA, g.a, g.postA, "first!");
		g.comment(g.keyB, g.b, g.postA, "oops");
		ActivityController<MainActivity> main = enterMain(g.b);
		CommentActivity comments = openComments(main, g.a);
		assertEquals("first!|oops", texts(comments));

		removeComment(comments, 1);
		waitUntil("removed on the server", () -> g.comments(g.postA).length() == 1);
		waitUntil("removed from the list", () -> texts(comments).equals("first!"));
		// The result extra carries the new count back to main; the -1 default would show the extra
		// missing.
		assertEquals(1, shadowOf(comments).getResultIntent().getIntExtra("num_of_comments", -1));
	}

	@Test
	public void removingACommentAlreadyGoneFromTheServerCountsAsDone() {
		Group g = new Group("hello");
		String gone = g.comment(g.keyB, g.b, g.postA, "sent twice");
		ActivityController<MainActivity> main = enterMain(g.b);
		CommentActivity comments = openComments(main, g.a);
		// Removed on the server after the screen has shown it, so the app's own remove request
		// later finds nothing to remove.
		serverCall("zon_member/remove_comment", "apiKey", g.keyB, "member_id", g.b, "message_id", gone);

		removeComment(comments, 0);
		waitUntil("removed from the list", () -> comments.commentAdapter.getCount() == 0);
		assertEquals(0, shadowOf(comments).getResultIntent().getIntExtra("num_of_comments", -1));
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// The latest alert dialog is still the progress dialog, now hidden; an error alert after
		// the confirm would have become the latest.
		assertTrue("no error shown after the confirm", last instanceof ProgressDialog && !last.isShowing());
	}

	@Test
	public void aLinkInThePostOpensOnlyAfterTheConfirm() {
		// The post starts with a link followed by a space and more text, as tapLink needs the link
		// at the very start.
		Group g = new Group("http://example.com/news?id=7 look");
		ActivityController<MainActivity> main = enterMain(g.b);
		CommentActivity comments = openComments(main, g.a);

		tapLink((ClickableTextView) comments.findViewById(R.id.message_text_view));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(comments.getString(R.string.dialog_message_confirm_open_browser),
				shadowOf(confirm).getMessage().toString());
		ShadowActivity.IntentForResult before = shadowOf(comments).peekNextStartedActivityForResult();
		// Fails only if a browser intent was asked for already; peek leaves the record for the
		// next call below.
		assertFalse("opened before the confirm", before != null && Intent.ACTION_VIEW.equals(before.intent.getAction()));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm's work may be posted to the main looper; idling it lets the browser intent
		// be sent before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = next(comments);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The Uri stops at the space: " look" is not part of the link.
		assertEquals(Uri.parse("http://example.com/news?id=7"), browser.getData());
	}

	@Test
	public void aPictureCommentIsDownloadedAndOpensInTheViewer() throws Exception {
		Group g = new Group("hello");
		byte[] picture = png(64, 48);
		// A comment from A with an empty message and an uploaded picture file, sent straight to
		// the server.
		postWithFile("zon_member/post_message", picture, "apiKey", g.keyA, "member_id", g.a, "parent_id", g.postA,
				"group_id", g.id, "message", "", "image_id", "0", "unique_code", uid("u"));
		ActivityController<MainActivity> main = enterMain(g.b);
		CommentActivity comments = openComments(main, g.a);

		// The row shows the picture once its file exists, but the download writes that file from
		// the first byte on: it is whole only when the download queue has run empty.
		View[] shown = new View[1];
		waitUntil("picture downloaded", () -> {
			View r = comments.commentAdapter.getView(0, null, comments.commentListView);
			shown[0] = r.findViewById(R.id.picture_image_view);
			return shown[0].getVisibility() == View.VISIBLE && !comments.backgroundTask.syncing;
		});
		shown[0].performClick();
		Intent viewer = next(comments);
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		// The path extra names the file the download wrote, whose bytes must equal the uploaded
		// ones.
		assertArrayEquals(picture, Files.readAllBytes(new File(viewer.getStringExtra("path")).toPath()));
	}

	@Test
	@Config(shadows = {PlatformTabHost.class, PlatformTabSpec.class})
	public void aPictureChosenInTheGalleryIsSentAsAComment() throws Exception {
		Group g = new Group("hello");
		ActivityController<MainActivity> main = enterMain(g.b);
		CommentActivity comments = openComments(main, g.a);
		byte[] picture = png(40, 30);
		// Written into the app's own files directory so the app can open it by the path the
		// gallery reports.
		File file = new File(comments.getFilesDir(), "beach.png");
		Files.write(file.toPath(), picture);

		comments.findViewById(R.id.stamp_select_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pictureButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = next(comments);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a Uri from galleryPicture, which resolves to the file just
		// written.
		shadowOf(comments).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(file)));
		Intent edit = next(comments);
		// The comment screen turned the Uri into the file's path and handed it to the resize
		// screen.
		assertEquals(file.getAbsolutePath(), edit.getStringExtra("path"));
		PictureViewActivity resize = start(PictureViewActivity.class, edit);
		// Accepting with ok_layout sets the resize screen's result, which is passed back to the
		// comment screen as the platform would.
		resize.findViewById(R.id.ok_layout).performClick();
		shadowOf(comments).receiveResult(edit, shadowOf(resize).getResultCode(), shadowOf(resize).getResultIntent());

		waitUntil("picture on the server", () -> g.comments(g.postA).length() == 1);
		JSONObject sent = g.comments(g.postA).optJSONObject(0);
		assertEquals(g.b, sent.optString("from_member_id"));
		// The server's entry must be B's, with image_id "0" and a pict_id set for the uploaded
		// picture.
		assertEquals("0", sent.optString("image_id"));
		assertFalse(sent.optString("pict_id").isEmpty());
		waitUntil("shown", () -> comments.commentAdapter.getCount() == 1);
	}

	// ---------------------------------------------------------------- who read

	@Test
	public void theReadListNamesWhoOpenedThePost() {
		// Carol joins but posts nothing; B marks A's post read, and Carol comments on it without a
		// read mark.
		Group g = new Group("read me");
		String c = uid("c"), keyC = newMember(c, PASSWORD, "Carol");
		serverCall("zon_group/joining", "apiKey", keyC, "member_id", c, "group_id", g.id, "is_joining", "1");
		serverCall("zon_group/post_read", "apiKey", g.keyB, "member_id", g.b, "group_id", g.id, "parent_id", g.postA);
		g.comment(keyC, c, g.postA, "seen");
		ActivityController<MainActivity> main = enterMain(g.a);
		// performClick returns false when no click listener is set, so a member without a post
		// gets none on that part of the row.
		assertFalse("a member without a post has no read list",
				row(main.get(), c).findViewById(R.id.relativeLayout3).performClick());

		row(main.get(), g.a).findViewById(R.id.relativeLayout3).performClick();
		Intent intent = next(main.get());
		assertEquals(ReadMemberListActivity.class.getName(), intent.getComponent().getClassName());
		ReadMemberListActivity read = start(ReadMemberListActivity.class, intent);
		ListView readers = (ListView) read.findViewById(R.id.member_list_view);
		waitUntil("readers", () -> readers.getAdapter().getCount() == 2);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 2; i++) {
			View r = readers.getAdapter().getView(i, null, readers);
			names.append(((TextView) r.findViewById(R.id.name_text_view)).getText())
					.append(r.findViewById(R.id.comment_blow_image_view).getVisibility() == View.VISIBLE ? "+" : "")
					.append(' ');
		}
		// Only Carol commented, so only she has the comment icon and a "+"; Bob is listed first.
		assertEquals("Bob Carol+ ", names.toString());
		readers.performItemClick(null, 0, 0);
		Intent history = next(read);
		assertEquals(MemberStatusActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(g.b, history.getStringExtra("member_id"));
	}

	// ---------------------------------------------------------------- a member's posts

	@Test
	public void aMembersPostsComeNewestFirstAndPageOn() throws Exception {
		Group g = new Group("post 0");
		// Waiting over a second stamps post 0 clearly earlier than posts 1 to 20, so it sorts last
		// newest-first.
		Thread.sleep(1100);
		for (int i = 1; i <= 20; i++) {
			g.post(g.keyA, g.a, "post " + i);
		}
		ActivityController<MainActivity> main = enterMain(g.b);
		row(main.get(), g.a).findViewById(R.id.status_image_view).performClick();
		Intent intent = next(main.get());
		MemberStatusActivity history = start(MemberStatusActivity.class, intent);
		// 21 rows: the 20 newest of A's 21 posts, post 20 first, and at index 20 a row whose
		// button loads the next page.
		waitUntil("first page", () -> history.statusAdapter.getCount() == 21);
		assertEquals("post 20", ((MemberStatusItem) history.statusAdapter.getItem(0)).getMessage());
		assertEquals("post 1", ((MemberStatusItem) history.statusAdapter.getItem(19)).getMessage());

		View more = history.statusAdapter.getView(20, null, history.statusListView);
		((TextView) more.findViewById(R.id.button1)).performClick();
		// After the next page the count is still 21, but row 20 now has a parent id: the button
		// row is gone and post 0 fills its place.
		waitUntil("second page", () -> history.statusAdapter.getCount() == 21
				&& ((MemberStatusItem) history.statusAdapter.getItem(20)).getParentId() != null);
		assertEquals("post 0", ((MemberStatusItem) history.statusAdapter.getItem(20)).getMessage());
	}

	@Test
	public void ownOlderPostIsRemovedFromTheHistory() {
		Group g = new Group("hello");
		String newer = g.post(g.keyB, g.b, "bob again");
		ActivityController<MainActivity> main = enterMain(g.b);
		row(main.get(), g.b).findViewById(R.id.status_image_view).performClick();
		MemberStatusActivity history = start(MemberStatusActivity.class,
				next(main.get()));
		waitUntil("history", () -> history.statusAdapter.getCount() == 2);

		ListView list = history.statusListView;
		// The newest post, at position 0, is not taken by the long press (false); the older one at
		// 1 is.
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("removed", () -> history.statusAdapter.getCount() == 1);
		// The row left is the newer post, so the older "bob here" was the one removed.
		assertEquals(newer, ((MemberStatusItem) history.statusAdapter.getItem(0)).getParentId());
		JSONArray left = serverCall("zon_member/status_history", "apiKey", g.keyA, "member_id", g.a, "group_id", g.id,
				"target_member_id", g.b).optJSONArray("history");
		assertEquals(1, left.length());
	}

	@Test
	public void aPostInTheHistoryOpensItsCommentsAndItsPicture() throws Exception {
		Group g = new Group("hello");
		// The image_id the server returns is the one the viewer is later expected to receive.
		String photo = postWithFile("zon_member/post_status", png(40, 30), "apiKey", g.keyA, "member_id", g.a,
				"status_id", "2", "message", "with photo", "group_ids", g.id).optString("image_id");
		ActivityController<MainActivity> main = enterMain(g.b);
		row(main.get(), g.a).findViewById(R.id.status_image_view).performClick();
		MemberStatusActivity history = start(MemberStatusActivity.class,
				next(main.get()));
		waitUntil("history", () -> history.statusAdapter.getCount() == 2);

		history.statusListView.performItemClick(null, 0, 0);
		Intent comments = next(history);
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		// The post's text travels in the message extra and shows in the comment screen's header
		// text view.
		assertEquals("with photo", comments.getStringExtra("message"));
		CommentActivity opened = start(CommentActivity.class, comments);
		assertEquals("with photo", ((TextView) opened.findViewById(R.id.message_text_view)).getText().toString());

		history.statusAdapter.getView(0, null, history.statusListView).findViewById(R.id.picture_image_button)
				.performClick();
		Intent viewer = next(history);
		assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(photo, viewer.getStringExtra("image_id"));
	}

	// ---------------------------------------------------------------- my page

	@Test
	public void myPageTabsShowOwnPostsAndMessages() {
		Group g = new Group("hello");
		// A sends B a direct message, so B's message tab should hold one conversation, with A.
		serverCall("zon_member/post_dm", "apiKey", g.keyA, "member_id", g.a, "target_member_id", g.b,
				"unique_code", uid("u"), "message", "hi bob", "image_id", "");
		ActivityController<MainActivity> main = enterMain(g.b);
		Intent intent = new Intent(main.get(), MyPageActivity.class);
		intent.putExtra("member_id", g.b).putExtra("member_name", "Bob").putExtra("group_id", g.id);
		MyPageActivity page = start(MyPageActivity.class, intent);
		// Robolectric's TabHost shadow gives each tab's content as an intent, so the test starts
		// each tab's activity itself.
		ShadowTabHost tabs = shadowOf(page.getTabHost());

		Intent statusTab = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		MemberStatusActivity posts = start(MemberStatusActivity.class, statusTab);
		waitUntil("own posts", () -> posts.statusAdapter.getCount() == 1);
		assertEquals("bob here", ((MemberStatusItem) posts.statusAdapter.getItem(0)).getMessage());

		page.getTabHost().setCurrentTab(1);
		Intent messageTab = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		DirectMessageListActivity messages = start(DirectMessageListActivity.class, messageTab);
		waitUntil("conversations", () -> messages.adapter.getCount() == 1);
		// The conversation's id is the other member's id and its title that member's nickname.
		assertEquals(g.a, messages.adapter.getItem(0).getId());
		assertEquals("Alice", messages.adapter.getItem(0).getTitle());
	}

	// ---------------------------------------------------------------- viewers

	@Test
	public void aPictureIsShownFullScreenAndSaved() throws Exception {
		Group g = new Group("hello");
		byte[] picture = png(40, 30);
		String imageId = postWithFile("zon_member/post_status", picture, "apiKey", g.keyA, "member_id", g.a,
				"status_id", "2", "message", "photo", "group_ids", g.id).optString("image_id");
		ActivityController<MainActivity> main = enterMain(g.b);
		row(main.get(), g.a).findViewById(R.id.picture_image_button).performClick();
		Intent intent = next(main.get());
		assertEquals(imageId, intent.getStringExtra("image_id"));
		ImageViewActivity viewer = start(ImageViewActivity.class, intent);
		// Waiting for the dialog to exist and then be hidden keeps a check made before the
		// download began from passing.
		waitUntil("downloaded and shown", () -> viewer.progressDialog != null && !viewer.progressDialog.isShowing());
		assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.photo_image_view)).getDrawable());

		// Set before the save so the viewer finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viewer.findViewById(R.id.save_button).performClick();
		assertEquals("画像を保存しました", ShadowToast.getTextOfLatestToast());
		// The media scanner shadow records the saved file's path; that file must hold the uploaded
		// bytes.
		String saved = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
		assertArrayEquals(picture, Files.readAllBytes(new File(saved).toPath()));
	}

	@Test
	public void anAudioPostIsDownloadedAndPlayed() throws Exception {
		Group g = new Group("hello");
		// 844 bytes: a 44-byte header with "RIFF" at 0 and "WAVEfmt " at 8, every other byte zero,
		// then 800 zero bytes.
		byte[] wav = new byte[44 + 800];
		System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, wav, 0, 4);
		System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, wav, 8, 8);
		postWithFile("zon_member/post_status", wav, "apiKey", g.keyA, "member_id", g.a, "status_id", "2",
				"message", "voice", "group_ids", g.id);
		ActivityController<MainActivity> main = enterMain(g.b);
		row(main.get(), g.a).findViewById(R.id.picture_image_button).performClick();
		Intent intent = next(main.get());
		assertEquals(AudioViewActivity.class.getName(), intent.getComponent().getClassName());

		// The platform's player takes any file it is given: one second of sound, prepared at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioViewActivity player = start(AudioViewActivity.class, intent);
		waitUntil("downloaded and playing", () -> player.player.isPlaying());
		assertEquals(View.VISIBLE, player.statusButton.getVisibility());
		// imageFile names the file downloaded for playing, which must hold the uploaded bytes.
		assertArrayEquals(wav, Files.readAllBytes(new File(player.imageFile).toPath()));
	}
}
