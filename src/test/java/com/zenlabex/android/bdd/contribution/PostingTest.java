package com.zenlabex.android.bdd.contribution;

import static com.zenlabex.android.bdd.contribution.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zenlabex.android.bdd.zon.data.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostingTest {

	private static String group(String key, String member, String name) {
		return serverCall("zon_group/register", "apiKey", key, "member_id", member, "group_name", name,
				"is_allow_join", "1").optJSONObject("group").optString("group_id");
	}

	@Test
	public void explore() {
		String id = "p" + System.nanoTime() % 100000;
		String key = newMember(id, "secret1", "Poster");
		String g1 = group(key, id, "Home");
		String g2 = group(key, id, "Work");
		serverCall("zon_member/post_status", "apiKey", key, "member_id", id, "status_id", "1", "message", "first");
		Intent next = logIn(id, "secret1");
		GroupListActivity list = start(GroupListActivity.class, next);
		DataManager dm = new DataManager(list);
		waitUntil("groups", () -> list.adapter.getCount() == 3);
		list.listView.performItemClick(null, 0, 0);
		Intent[] main = new Intent[1];
		waitUntil("main", () -> (main[0] = nextStarted(list)) != null);
		System.out.println("MAIN " + main[0] + " " + main[0].getExtras());
		System.out.println("GROUPS " + dm.getGroups().size() + " status " + dm.getStatusList(true).size() + " stamps " + dm.getStamps(true).size());
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
		MainActivity m = mc.get();
		waitUntil("main list loaded", () -> !m.loading);
		m.findViewById(R.id.post_button).performClick();
		Intent c = shadowOf(m).getNextStartedActivityForResult().intent;
		System.out.println("CONTRIB " + c + " " + c.getExtras());
		ContributionActivity ca = start(ContributionActivity.class, c);
		System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
		ca.findViewById(R.id.status_select_button).performClick();
		System.out.println("DIALOG " + ShadowDialog.getLatestDialog());
	}
}
