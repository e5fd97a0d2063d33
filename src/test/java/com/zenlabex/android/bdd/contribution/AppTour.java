package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the server replacement, launches SplashActivity under
 * Robolectric and prints each screen the app reaches, first as a fresh install, then for a member
 * who has logged in once. Not one of the tests (its name keeps it out of `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTour {

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	@Test
	public void tour() {
		System.out.println("server replacement at " + AppTestSupport.SERVER.baseUrl());
		System.out.println("-- fresh install");
		follow(SplashActivity.class, null);

		String memberId = "tour" + System.nanoTime() % 100000;
		AppTestSupport.newGroup(AppTestSupport.newMember(memberId, "password1", "Tour"), memberId, "Tour group");
		System.out.println("-- log in as a member with a group");
		AppTestSupport.logIn(memberId, "password1");
		System.out.println("-- next start");
		follow(SplashActivity.class, null);
	}

	/** Starts the screen, then each screen it opens in turn, printing their names. */
	private static void follow(Class<? extends Activity> type, Intent intent) {
		for (int step = 0; type != null && step < 6; step++) {
			Activity activity = intent == null ? AppTestSupport.start(type) : AppTestSupport.start(type, intent);
			System.out.println("screen: " + type.getSimpleName() + (activity.getTitle() != null ? " (" + activity.getTitle() + ")" : ""));
			Intent[] next = new Intent[1];
			AppTestSupport.advance(3000);
			try {
				AppTestSupport.waitUntil("next screen", () -> (next[0] = AppTestSupport.nextStarted(activity)) != null);
			} catch (AssertionError e) {
				System.out.println("  (stays here: waits for the user)");
				return;
			}
			intent = next[0];
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				type = null;
			}
		}
	}
}
