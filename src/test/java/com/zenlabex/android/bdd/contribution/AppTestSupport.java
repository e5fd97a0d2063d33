package com.zenlabex.android.bdd.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TabHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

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
	 * push service (GCMIntentService) on to it as the platform would; fails after 30 seconds (a
	 * busy build machine with few cores can take more than ten for a chain of requests).
	 */
	static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				ServiceController<GCMIntentService> push = Robolectric.buildService(GCMIntentService.class, service)
						.create().startCommand(0, 1);
				// the service handles the intent on its own thread: wait for it there, then end the
				// service, so that nothing of it runs on into the next test
				shadowOf((Looper) ReflectionHelpers.getField(push.get(), "mServiceLooper")).idle();
				push.destroy();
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

	/**
	 * Run after each test: waits until none of its requests is still on AsyncTask's threads and lets
	 * their answers run, so that none lands in the next test's set-up, before its app is made.
	 */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		BooleanSupplier ended = () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
		do {
			waitUntil("the test's requests to end", ended);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!ended.getAsBoolean());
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
	 * goes on to. The screens started before (an earlier member's, in a test that switches members)
	 * are passed over first: the next started screen is the newest, and one of theirs would answer
	 * the wait before the login has.
	 */
	static Intent logIn(String memberId, String password) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("guide_shown", true).commit();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.id_edit_text)).setText(memberId);
		((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		Intent[] next = new Intent[1];
		waitUntil("login of " + memberId, () -> (next[0] = nextStarted(login)) != null);
		return next[0];
	}

	/**
	 * Starts the app as the launcher does: the splash screen, after its delay the dispatch screen
	 * (checked), and returns the screen the dispatch picks.
	 */
	static Intent startFromSplash() {
		SplashActivity splash = start(SplashActivity.class);
		advance(5000);
		Intent dispatch = nextStarted(splash);
		assertEquals(DispatchActivity.class.getName(), dispatch.getComponent().getClassName());
		DispatchActivity dispatcher = start(DispatchActivity.class, dispatch);
		advance(1000);
		return nextStarted(dispatcher);
	}

	/** Logs in, lets the group list load the first group and the catalogs, and opens the main screen. */
	static ActivityController<MainActivity> enterMain(String memberId, String password) {
		GroupListActivity list = start(GroupListActivity.class, logIn(memberId, password));
		waitUntil("group list", () -> list.listView.getAdapter().getCount() > 1);
		list.listView.performItemClick(null, 0, 0);
		Intent[] main = new Intent[1];
		waitUntil("catalogs and main screen", () -> (main[0] = nextStarted(list)) != null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
		waitUntil("main list", () -> !controller.get().loading);
		return controller;
	}

	/**
	 * The system gallery as the picker hands a picture over: a content Uri whose _data column names
	 * the file (none for a picture it cannot hand over) and whose stream reads it. Returns the Uri.
	 */
	static Uri galleryPicture(File file) {
		Uri uri = Uri.parse("content://media/external/images/media/1");
		ContentProviderController.of(new Gallery(file == null ? null : file.getAbsolutePath())).create("media");
		if (file != null) {
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
				try {
					return new FileInputStream(file);
				} catch (FileNotFoundException e) {
					throw new IllegalStateException(e);
				}
			});
		}
		return uri;
	}

	private static final class Gallery extends ContentProvider {
		final String path;

		Gallery(String path) {
			this.path = path;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			throw new FileNotFoundException(uri.toString());
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Robolectric's own TabHost shadow keeps the tabs apart from the views and looks for the tab
	 * widget in the activity, not in a dialog: with these (@Config(shadows = ...)) TabHost runs the
	 * platform's code, which the image dialogs (status and stamp tabs by category) need.
	 */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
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
