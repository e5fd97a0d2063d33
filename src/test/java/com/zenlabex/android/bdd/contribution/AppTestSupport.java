package com.zenlabex.android.bdd.contribution;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ZonServer;

/**
 * Shared by the app's tests: one server replacement per test JVM, the app pointed at it, and waits
 * that run the main looper while the app's requests travel on their background threads.
 */
final class AppTestSupport {

	static final ZonServer SERVER;

	static {
		try {
			SERVER = ZonServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("zon.base_url", SERVER.baseUrl());
	}

	private AppTestSupport() {
	}

	/**
	 * Runs the main looper until the condition holds, handing the intents that were sent to the
	 * push service (GCMIntentService) on to it as the platform would; fails after ten seconds.
	 */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Robolectric.buildService(GCMIntentService.class, service).create().startCommand(0, 1);
			}
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** Lets delayed messages (splash delay, timers) run. */
	static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Arranges server-side state for a test with a plain call to the server replacement (form POST),
	 * as another member's device would; returns the response's data, failing on an error answer.
	 */
	static JSONObject serverCall(String path, String... keysAndValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keysAndValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
						.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + "api/api.php/"
					+ path + ".json").openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				JSONObject json = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertTrue(path + ": " + json, "success".equals(json.getString("status")));
				return json.getJSONObject("data");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers a member with a profile on the server; returns its apiKey. */
	static String newMember(String memberId, String password, String nickname) {
		serverCall("zon_member/register", "member_id", memberId, "password", password, "password2", password,
				"question", "first pet", "answer", "pochi");
		String apiKey = serverCall("zon_member/login", "member_id", memberId, "password", password,
				"gcm_reg_id", "").optString("apiKey");
		serverCall("zon_member/post_profile", "apiKey", apiKey, "member_id", memberId, "nickname", nickname,
				"greeting", "hello", "image_type", "0", "image_id", "1", "sex", "1", "age", "20");
		return apiKey;
	}

	/** Creates a group owned by the member; returns its 5-character id. */
	static String newGroup(String apiKey, String memberId, String name) {
		return serverCall("zon_group/register", "apiKey", apiKey, "member_id", memberId, "group_name", name,
				"is_allow_join", "1").optJSONObject("group").optString("group_id");
	}

	/**
	 * Logs in through the app's own LoginActivity (guide already seen) and returns the screen it
	 * goes on to.
	 */
	static Intent logIn(String memberId, String password) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("guide_shown", true).commit();
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.id_edit_text)).setText(memberId);
		((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		Intent[] next = new Intent[1];
		waitUntil("login of " + memberId, () -> (next[0] = nextStarted(login)) != null);
		return next[0];
	}

	/** The next activity the given one started, or null. */
	static Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}
}
