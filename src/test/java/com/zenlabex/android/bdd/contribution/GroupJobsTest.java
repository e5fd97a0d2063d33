package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.logIn;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.newMember;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.nextStarted;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.serverCall;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.start;
import static com.zenlabex.android.bdd.contribution.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	private static final String PASSWORD = "secret1";

	private static String uid(String prefix) {
		return prefix + System.nanoTime() % 1000000;
	}

	/** Creates a group owned by the member on the server; returns its 5-character id. */
	private static String newGroup(String apiKey, String memberId, String name) {
		return serverCall("zon_group/register", "apiKey", apiKey, "member_id", memberId, "group_name", name,
				"is_allow_join", "1").optJSONObject("group").optString("group_id");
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
		waitUntil("both groups listed", () -> list.adapter.getCount() == 3);
		int row = list.adapter.getItem(0).getId().equals(theirs) ? 0 : 1;

		list.findViewById(R.id.edit_button).performClick();
		assertEquals(list.getString(R.string.title_activity_group_list_edit),
				((TextView) list.findViewById(R.id.title_text)).getText().toString());
		list.findViewById(R.id.edit_button).performClick();

		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group_register));
		assertEquals(GroupDetailActivity.class.getName(),
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
		list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_group_join));
		assertEquals(GroupJoinActivity.class.getName(),
				shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());

		list.listView.performItemClick(null, row, row);
		Intent[] main = new Intent[1];
		waitUntil("main screen of the chosen group", () -> (main[0] = nextStarted(list)) != null);
		assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
		assertEquals(theirs, main[0].getStringExtra("group_id"));
		assertEquals(theirs, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("current_group_id", null));
	}
}
