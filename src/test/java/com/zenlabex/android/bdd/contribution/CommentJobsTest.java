package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.StatusRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

	private static final String PASSWORD = "secret1";

	private static String uniqueId(String prefix) {
		return prefix + System.nanoTime() % 100000;
	}

	private static String newGroupId(String apiKey, String memberId, String name) {
		return serverCall("zon_group/register", "apiKey", apiKey, "member_id", memberId, "group_name", name,
				"is_allow_join", "1").optJSONObject("group").optString("group_id");
	}

	/** Logs in through the app and opens the group's main screen as the group list does. */
	private static MainActivity enterMain(String memberId, String group) {
		logIn(memberId, PASSWORD);
		android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
				.edit().putString("current_group_id", group).commit();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("group_id", group).putExtra("group_name", "Friends").putExtra("allow_join", true);
		return start(MainActivity.class, intent);
	}

	private static int rowOf(ListView listView, String memberId) {
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (memberId.equals(((DocumentRecord) listView.getAdapter().getItem(i)).getKey())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void commentsOnAPost() throws Exception {
		String a = uniqueId("ca"), b = uniqueId("cb");
		String keyA = newMember(a, PASSWORD, "Alice");
		String keyB = newMember(b, PASSWORD, "Bob");
		String group = newGroupId(keyA, a, "Friends");
		serverCall("zon_group/joining", "apiKey", keyB, "member_id", b, "group_id", group, "is_joining", "1");
		String parent = serverCall("zon_member/post_status", "apiKey", keyA, "member_id", a, "status_id", "2",
				"message", "look http://example.com/x", "group_ids", group).optString("parent_id");
		serverCall("zon_member/post_message", "apiKey", keyA, "member_id", a, "parent_id", parent, "group_id", group,
				"message", "first!", "unique_code", "u-a1");

		MainActivity main = enterMain(b, group);
		ListView mainList = (ListView) main.findViewById(R.id.main_list_view);
		waitUntil("rows", () -> rowOf(mainList, a) >= 0);
		int row = rowOf(mainList, a);
		mainList.performItemClick(null, row, 0);
		Intent intent = nextStarted(main);
		System.out.println("OPEN " + intent);
		CommentActivity comments = start(CommentActivity.class, intent);
		waitUntil("comment list", () -> comments.commentAdapter.getCount() == 1);
		System.out.println("C0 " + ((StatusRecord) comments.commentAdapter.getItem(0)).getAuthor());

		((EditText) comments.findViewById(R.id.comment_edit_text)).setText("nice one");
		comments.findViewById(R.id.post_button).performClick();
		waitUntil("sent", () -> serverCall("zon_group/comment_list", "apiKey", keyA, "member_id", a, "group_id", group,
				"parent_id", parent).optJSONArray("message").length() == 2);
		System.out.println("after send " + comments.commentAdapter.getCount());
	}
}
