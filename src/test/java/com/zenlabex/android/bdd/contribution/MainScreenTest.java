package com.zenlabex.android.bdd.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String PASSWORD = "secret1";

	/** Two members of one group, each with a post there. */
	private static final class Pair {
		final String a = uniqueId("ma"), b = uniqueId("mb");
		final String keyA = AppTestSupport.newMember(a, PASSWORD, "Alice");
		final String keyB = AppTestSupport.newMember(b, PASSWORD, "Bob");
		final String group = newGroup(keyA, a, "Friends");
		final String postA;
		final String postB;

		Pair() {
			AppTestSupport.serverCall("zon_group/joining", "apiKey", keyB, "member_id", b, "group_id", group,
					"is_joining", "1");
			postA = post(keyA, a, "hello from alice");
			postB = post(keyB, b, "hi from bob");
		}

		String post(String key, String member, String message) {
			return AppTestSupport.serverCall("zon_member/post_status", "apiKey", key, "member_id", member,
					"status_id", "2", "message", message, "group_ids", group).optString("parent_id");
		}
	}

	private static String uniqueId(String prefix) {
		return prefix + System.nanoTime() % 1000000;
	}

	/** Creates an open group owned by the member; returns its id. */
	private static String newGroup(String apiKey, String memberId, String name) {
		return AppTestSupport.serverCall("zon_group/register", "apiKey", apiKey, "member_id", memberId,
				"group_name", name, "is_allow_join", "1").optJSONObject("group").optString("group_id");
	}

	/** Logs in through the app, picks the first group of the group list and opens the main screen. */
	private static MainActivity enterMain(String memberId) {
		Intent groupList = AppTestSupport.logIn(memberId, PASSWORD);
		assertEquals(GroupListActivity.class.getName(), groupList.getComponent().getClassName());
		GroupListActivity list = AppTestSupport.start(GroupListActivity.class, groupList);
		ListView listView = (ListView) list.findViewById(R.id.group_list_view);
		AppTestSupport.waitUntil("group list", () -> listView.getAdapter().getCount() > 1);
		listView.performItemClick(null, 0, 0);
		Intent[] main = new Intent[1];
		AppTestSupport.waitUntil("main screen", () -> (main[0] = AppTestSupport.nextStarted(list)) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		MainActivity activity = AppTestSupport.start(MainActivity.class, main[0]);
		AppTestSupport.waitUntil("main list loaded", () -> !activity.loading);
		return activity;
	}

	private static int rowOf(MainActivity main, String memberId) {
		for (int i = 0; i < main.listAdapter.getCount(); i++) {
			if (memberId.equals(main.listAdapter.getItem(i).getKey())) {
				return i;
			}
		}
		return -1;
	}

	private static View row(MainActivity main, String memberId) {
		int position = rowOf(main, memberId);
		assertTrue(memberId + " listed", position >= 0);
		return main.listAdapter.getView(position, null, main.mainListView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void seeTheGroupShowsEachMembersLatestPost() {
		Pair p = new Pair();
		MainActivity main = enterMain(p.b);
		AppTestSupport.waitUntil("rows", () -> rowOf(main, p.a) >= 0 && rowOf(main, p.b) >= 0);
		assertEquals("Friends", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
		View alice = row(main, p.a);
		assertEquals("Alice", text(alice, R.id.name_text_view));
		assertEquals("hello from alice", text(alice, R.id.message_text_view));
		assertEquals("1分前", text(alice, R.id.date_text_view));
		assertEquals(View.VISIBLE, alice.findViewById(R.id.new_image_view).getVisibility());
		View bob = row(main, p.b);
		assertEquals("Bob", text(bob, R.id.name_text_view));
		assertEquals("hi from bob", text(bob, R.id.message_text_view));
	}

	@Test
	public void openingAPostMarksItReadAndTheAuthorSeesTheMark() {
		Pair p = new Pair();
		MainActivity bobsMain = enterMain(p.b);
		AppTestSupport.waitUntil("rows", () -> rowOf(bobsMain, p.a) >= 0);
		int position = rowOf(bobsMain, p.a);
		bobsMain.mainListView.performItemClick(null, position, position);
		Intent comments = org.robolectric.Shadows.shadowOf(bobsMain).getNextStartedActivityForResult().intent;
		assertEquals(CommentActivity.class.getName(), comments.getComponent().getClassName());
		AppTestSupport.waitUntil("read reported", () -> readers(p, p.postA).contains(p.b));

		MainActivity alicesMain = enterMain(p.a);
		AppTestSupport.waitUntil("rows", () -> rowOf(alicesMain, p.a) >= 0);
		AppTestSupport.advance(3000);
		View mine = row(alicesMain, p.a);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.read_image_view).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewWithTag("image1").getVisibility());
	}

	private static String readers(Pair p, String parentId) {
		JSONArray who = AppTestSupport.serverCall("zon_group/read_member_list", "apiKey", p.keyA, "member_id", p.a,
				"group_id", p.group, "parent_id", parentId).optJSONObject("member").optJSONArray("who_read");
		return who.toString();
	}
}
