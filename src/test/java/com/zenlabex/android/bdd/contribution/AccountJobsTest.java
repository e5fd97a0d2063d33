/*
 * Runs each account job end to end under Robolectric: from the splash screen through the guide,
 * registration, profile, login, password reset, secret-question and password changes, and the
 * forced-update dialog. The activities run in process, and a server replacement reached through
 * AppTestSupport answers them. Each test builds its own member with a fresh ID, drives the screens
 * by clicking views and typing into fields, and waits for background work with waitUntil. It then
 * checks the result in three places: the next started Intent, the default SharedPreferences, and
 * direct server calls. Started screens are not launched on their own; each test starts the next
 * one from the captured Intent and hands activity results back by hand. settle runs after every
 * test.
 */
package com.zenlabex.android.bdd.contribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, each from the app's start against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Every member is created with this password unless a test changes it.
	 */
	private static final String PASSWORD = "secret1";

	private static String uniqueId(String prefix) {
		// Appends the nanosecond clock modulo 100000, so the suffix runs 0..99999 without zero
		// padding. For example, 123456789 gives prefix + "56789".
		return prefix + System.nanoTime() % 100000;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private static String text(int resId) {
		return app().getString(resId);
	}

	private static void assertScreen(Class<?> expected, Intent intent) {
		assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** The message of the latest alert dialog, or null when none shows. */
	private static String alertMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Yields null when no alert was ever built or the latest one has been dismissed. A dialog
		// with no message gives the text "null" through String.valueOf.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static void idle() {
		// Runs the main looper's queued tasks so that posted UI work, such as an item click's
		// effect, lands before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/**
	 * The one-element array lets the lambda store the Intent it found, since a lambda can only
	 * capture effectively final locals. It polls until the activity has started a screen and
	 * returns that Intent.
	 */
	private static Intent waitForNext(Activity activity, String what) {
		Intent[] next = new Intent[1];
		AppTestSupport.waitUntil(what, () -> (next[0] = AppTestSupport.nextStarted(activity)) != null);
		return next[0];
	}

	private static void clickPreference(SettingActivity settings, String key) {
		Preference preference = settings.findPreference(key);
		// Invokes the preference's click listener directly instead of simulating a tap, so the
		// preference must have a listener set.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/** A picture as the gallery hands it out: a media content URI whose DATA column names the file. */
	private static Uri galleryPicture() throws IOException {
		// Writes a real 120x80 solid blue PNG to the cache directory, because the profile upload
		// later reads the file named by the URI.
		File file = new File(app().getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return AppTestSupport.galleryPicture(file);
	}

	/** Server-side check that the member can log in with the password. */
	private static boolean serverAcceptsLogin(String memberId, String password) {
		// Any AssertionError from serverCall counts as a refused login; any other exception still
		// propagates.
		try {
			AppTestSupport.serverCall("zon_member/login", "member_id", memberId, "password", password, "gcm_reg_id", "");
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	@After
	public void settle() {
		AppTestSupport.settle();
	}

	// ---------------------------------------------------------------- 1 first-run guide

	@Test
	public void firstRunGuideShowsItsPagesAndLinksThenLoginAndLaterStartsSkipIt() {
		// With fresh preferences the splash screen opens the guide, which shows its first page
		// image.
		Intent guideIntent = AppTestSupport.startFromSplash();
		assertScreen(GuideActivity.class, guideIntent);
		GuideActivity guide = AppTestSupport.start(GuideActivity.class, guideIntent);
		ImageView page = (ImageView) guide.findViewById(R.id.guide_image_view);
		assertEquals(R.drawable.startguide1, shadowOf(page.getDrawable()).getCreatedFromResId());

		guide.findViewById(R.id.agreement_button).performClick();
		Intent terms = AppTestSupport.nextStarted(guide);
		assertScreen(AgreementActivity.class, terms);
		AgreementActivity agreement = AppTestSupport.start(AgreementActivity.class, terms);
		// The terms screen loads the server's base URL plus "kiyaku/" into its WebView, and its
		// back button finishes it.
		assertEquals(AppTestSupport.SERVER.baseUrl() + "kiyaku/",
				shadowOf((WebView) agreement.findViewById(R.id.agreement_web_view)).getLastLoadedUrl());
		agreement.findViewById(R.id.back_button).performClick();
		assertTrue(agreement.isFinishing());

		guide.findViewById(R.id.detail_button).performClick();
		Intent helpIntent = AppTestSupport.nextStarted(guide);
		assertScreen(HelpActivity.class, helpIntent);
		HelpActivity help = AppTestSupport.start(HelpActivity.class, helpIntent);
		assertEquals(AppTestSupport.SERVER.baseUrl() + "help/android/",
				shadowOf((WebView) help.findViewById(R.id.help_web_view)).getLastLoadedUrl());
		help.findViewById(R.id.back_button).performClick();
		assertTrue(help.isFinishing());

		Button next = (Button) guide.findViewById(R.id.action_button);
		next.performClick();
		// One tap on the action button moves to the second page and turns the button into the
		// start button. The guide is not yet marked as shown at this point.
		assertEquals(R.drawable.startguide2, shadowOf(page.getDrawable()).getCreatedFromResId());
		assertEquals(text(R.string.button_start), next.getText().toString());
		assertFalse(prefs().getBoolean("guide_shown", false));
		next.performClick();
		// Only the second tap, on the start button, opens login, finishes the guide and records
		// guide_shown.
		assertScreen(LoginActivity.class, AppTestSupport.nextStarted(guide));
		assertTrue(guide.isFinishing());
		assertTrue(prefs().getBoolean("guide_shown", false));

		// With guide_shown set, a later start skips the guide and goes straight to login.
		assertScreen(LoginActivity.class, AppTestSupport.startFromSplash());
	}

	// ---------------------------------------------------------------- 2 register an account

	@Test
	public void registerChecksItsFieldsStoresTheEncryptedPasswordRegistersPushAndOpensTheProfile() {
		// Marks the guide as seen so that the splash screen leads straight to login.
		prefs().edit().putBoolean("guide_shown", true).commit();
		Intent loginIntent = AppTestSupport.startFromSplash();
		assertScreen(LoginActivity.class, loginIntent);
		LoginActivity login = AppTestSupport.start(LoginActivity.class, loginIntent);
		login.findViewById(R.id.register_button).performClick();
		Intent registerIntent = AppTestSupport.nextStarted(login);
		assertScreen(AccountRegisterActivity.class, registerIntent);
		AccountRegisterActivity register = AppTestSupport.start(AccountRegisterActivity.class, registerIntent);

		register.findViewById(R.id.register_button).performClick();
		// A register tap with every field empty stops at the missing-ID message.
		assertEquals(text(R.string.dialog_message_no_id), alertMessage());

		String memberId = uniqueId("reg");
		type(register, R.id.id_edit_text, memberId);
		type(register, R.id.password_edit_text, PASSWORD);
		type(register, R.id.password2_edit_text, PASSWORD + "x");
		type(register, R.id.question_edit_text, "first pet");
		type(register, R.id.answer_edit_text, "pochi");
		register.findViewById(R.id.register_button).performClick();
		assertEquals(text(R.string.dialog_message_different_password), alertMessage());
		// A mismatched confirmation is caught before any account is created, so the server still
		// refuses this ID.
		assertFalse(serverAcceptsLogin(memberId, PASSWORD));

		type(register, R.id.password2_edit_text, PASSWORD);
		register.findViewById(R.id.register_button).performClick();
		// Registration and the login that follows run in the background, so the test waits for the
		// profile screen to be started.
		Intent profile = waitForNext(register, "account registration and login");
		assertScreen(ProfileRegisterActivity.class, profile);
		assertTrue(register.isFinishing());

		assertEquals(memberId, prefs().getString("user_id", null));
		String stored = prefs().getString("user_password", null);
		assertNotEquals(PASSWORD, stored);
		// The stored password must differ from the plain text yet decrypt back to it with the
		// app's secondary key.
		assertEquals(PASSWORD, ZonUtils.decryptSecondary(stored, app()));
		assertTrue(GCMRegistrar.getRegistrationId(app()).startsWith("reg-"));
		// A successful registration leaves a push registration ID starting with "reg-" and a
		// non-empty API key in preferences.
		assertFalse(prefs().getString("api_key", "").isEmpty());
		assertTrue(serverAcceptsLogin(memberId, PASSWORD));

		// Robolectric does not run the register screen's return, so the OK result is handed to
		// login by hand; login then finishes.
		shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());

		// Left before the profile: the next start asks for it and logs in again on OK.
		Intent restart = AppTestSupport.startFromSplash();
		assertScreen(LoginActivity.class, restart);
		// The account exists but has no profile, so the login screen opens with a prompt. Pressing
		// OK logs in again and goes to profile registration.
		LoginActivity again = AppTestSupport.start(LoginActivity.class, restart);
		assertEquals(text(R.string.dialog_message_profile_not_registered), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertScreen(ProfileRegisterActivity.class, waitForNext(again, "login to the profile"));
	}

	// ---------------------------------------------------------------- 3 profile

	@Test
	public void profileIsRegisteredAfterFirstLoginAndEditedFromTheSettingsWithStoredValues() throws Exception {
		String memberId = uniqueId("prf");
		// The member is registered and logged in through direct server calls. The returned apiKey
		// is used to create a group, which the group list needs later.
		AppTestSupport.serverCall("zon_member/register", "member_id", memberId, "password", PASSWORD, "password2",
				PASSWORD, "question", "first pet", "answer", "pochi");
		String apiKey = AppTestSupport.serverCall("zon_member/login", "member_id", memberId, "password", PASSWORD,
				"gcm_reg_id", "").getString("apiKey");
		AppTestSupport.newGroup(apiKey, memberId, "Family");
		Intent profileIntent = AppTestSupport.logIn(memberId, PASSWORD);
		assertScreen(ProfileRegisterActivity.class, profileIntent);
		ProfileRegisterActivity profile = AppTestSupport.start(ProfileRegisterActivity.class, profileIntent);
		assertEquals(memberId, ((TextView) profile.findViewById(R.id.id_text_view)).getText().toString());

		type(profile, R.id.name_edit_text, "Hanako");
		type(profile, R.id.greeting_edit_text, "hello all");
		profile.findViewById(R.id.register_button).performClick();
		// Name and greeting alone are not enough: without an icon or image the register tap shows
		// the no-profile message.
		assertEquals(text(R.string.dialog_message_no_profile), alertMessage());

		profile.findViewById(R.id.icon_radio_button).performClick();
		profile.findViewById(R.id.profile_image_view).performClick();
		Dialog icons = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) icons.findViewById(R.id.gridView1);
		// The icon grid's items are populated before clicking, and the click effect is posted to
		// the main looper, so idle runs it.
		shadowOf(grid).populateItems();
		grid.performItemClick(null, 1, 1);
		idle();
		// The test expects grid position 1 to store the icon name "2".
		assertEquals("2", profile.iconName);
		profile.findViewById(R.id.female_radio_button).performClick();
		((Spinner) profile.findViewById(R.id.generation_spinner)).setSelection(3);
		profile.findViewById(R.id.register_button).performClick();
		Intent dispatch = waitForNext(profile, "profile registration");
		assertScreen(DispatchActivity.class, dispatch);
		assertTrue(prefs().getBoolean("profile_registered", false));
		JSONObject stored = AppTestSupport.serverCall("zon_member/get_profile", "apiKey", apiKey, "member_id", memberId);
		assertEquals("Hanako", stored.getString("nickname"));
		assertEquals("hello all", stored.getString("greeting"));
		// The test expects the female button to be sent as sex "2" and spinner position 3 as age
		// "30".
		assertEquals("2", stored.getString("prof_image_id"));
		assertEquals("2", stored.getString("sex"));
		assertEquals("30", stored.getString("age"));

		// On to the group's main screen, which stores the members' profiles (the settings open from there).
		Intent groupListIntent = AppTestSupport.nextStarted(AppTestSupport.start(DispatchActivity.class, dispatch));
		assertScreen(GroupListActivity.class, groupListIntent);
		GroupListActivity list = AppTestSupport.start(GroupListActivity.class, groupListIntent);
		ListView listView = (ListView) list.findViewById(R.id.group_list_view);
		// Waits for more than one row, because the list only fills once the server answers; the
		// first row then opens the main screen.
		AppTestSupport.waitUntil("group list", () -> listView.getAdapter().getCount() > 1);
		listView.performItemClick(null, 0, 0);
		assertScreen(MainActivity.class, waitForNext(list, "main screen"));

		SettingActivity settings = AppTestSupport.start(SettingActivity.class);
		clickPreference(settings, "change_profile");
		Intent editIntent = AppTestSupport.nextStarted(settings);
		assertScreen(ProfileRegisterActivity.class, editIntent);
		ProfileRegisterActivity edit = AppTestSupport.start(ProfileRegisterActivity.class, editIntent);
		// The settings edit screen is filled from the stored profile, including the chosen icon
		// type and the female default icon.
		assertEquals("Hanako", ((EditText) edit.findViewById(R.id.name_edit_text)).getText().toString());
		assertEquals("hello all", ((EditText) edit.findViewById(R.id.greeting_edit_text)).getText().toString());
		assertTrue(((RadioButton) edit.findViewById(R.id.icon_radio_button)).isChecked());
		assertEquals(R.drawable.ic_user_female, shadowOf(((ImageView) edit.findViewById(R.id.profile_image_view))
				.getDrawable()).getCreatedFromResId());

		type(edit, R.id.name_edit_text, "Hanako S.");
		edit.findViewById(R.id.image_radio_button).performClick();
		edit.findViewById(R.id.register_button).performClick();
		// Switching to an own image without picking one stops at the no-image message.
		assertEquals(text(R.string.dialog_message_no_image), alertMessage());
		edit.findViewById(R.id.profile_image_view).performClick();
		Intent pick = AppTestSupport.nextStarted(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result carries the gallery-style content URI that points at the PNG written
		// above.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture()));
		edit.findViewById(R.id.register_button).performClick();
		AppTestSupport.waitUntil("profile change", edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		stored = AppTestSupport.serverCall("zon_member/get_profile", "apiKey", apiKey, "member_id", memberId);
		assertEquals("Hanako S.", stored.getString("nickname"));
		// After the upload, the server marks the profile as image type 1 and records that an
		// original image exists.
		assertEquals(1, stored.getInt("prof_image_type"));
		assertEquals(1, stored.getInt("prof_org_img_exists"));
	}

	// ---------------------------------------------------------------- 4 log in

	@Test
	public void loginStoresTheAccountAndTheNextStartGoesStraightPastLogin() {
		String memberId = uniqueId("log");
		AppTestSupport.newMember(memberId, PASSWORD, "Taro");
		// every address the app opens passes the default response cache: the password is in none
		List<URI> opened = new CopyOnWriteArrayList<>();
		// Records every URI the app's URL connections look up in the default response cache.
		// Returning null means nothing is cached, so each request still goes to the server.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				opened.add(uri);
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		try {
			assertScreen(GroupListActivity.class, AppTestSupport.logIn(memberId, PASSWORD));
		} finally {
			// Removes the recording cache even if the login fails, so later tests do not record
			// into this list.
			ResponseCache.setDefault(null);
		}
		assertTrue(opened.toString().contains("zon_member/login.json"));
		// The login request must have been opened, but no recorded URI may carry the password as a
		// query parameter.
		assertFalse(opened.toString().contains("password="));
		assertEquals(memberId, prefs().getString("user_id", null));
		assertEquals(PASSWORD, ZonUtils.decryptSecondary(prefs().getString("user_password", null), app()));
		assertTrue(prefs().getBoolean("profile_registered", false));

		// With the account stored and the profile registered, the next start skips login and opens
		// the group list.
		assertScreen(GroupListActivity.class, AppTestSupport.startFromSplash());
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPasswordWithTheirMessages() {
		String memberId = uniqueId("lgw");
		AppTestSupport.newMember(memberId, PASSWORD, "Jiro");
		prefs().edit().putBoolean("guide_shown", true).commit();
		LoginActivity login = AppTestSupport.start(LoginActivity.class);
		type(login, R.id.id_edit_text, memberId);
		login.findViewById(R.id.login_button).performClick();
		// An empty password is refused on the screen with its own message, before any server call.
		assertEquals(text(R.string.dialog_message_no_password), alertMessage());

		type(login, R.id.password_edit_text, "wrong-password");
		login.findViewById(R.id.login_button).performClick();
		// This message text comes from the server replacement, not from the app's resources, so it
		// is matched literally.
		AppTestSupport.waitUntil("login refused", () -> "The ID or the password is wrong.".equals(alertMessage()));
		assertNull(AppTestSupport.nextStarted(login));
		// After the refusal no screen is started, the login button is enabled again, and no
		// password is stored.
		assertTrue(login.findViewById(R.id.login_button).isEnabled());
		assertNull(prefs().getString("user_password", null));
	}

	@Test
	public void aFailedLoginAgainstAStaleKeyReturnsToLoginAskingForARetry() {
		String memberId = uniqueId("lgr");
		AppTestSupport.newMember(memberId, PASSWORD, "Saburo");
		AppTestSupport.logIn(memberId, PASSWORD);
		// The password is changed on another device and the app's key has gone stale.
		AppTestSupport.serverCall("zon_member/post_new_password", "member_id", memberId, "password", "changed1",
				"password2", "changed1");
		// The server-side password change and the replaced api_key make the app's next request and
		// its automatic re-login both fail.
		prefs().edit().putString("api_key", "stale").commit();

		QuestionAnswerChangeActivity change = AppTestSupport.start(QuestionAnswerChangeActivity.class);
		type(change, R.id.question_edit_text, "favourite food");
		type(change, R.id.answer_edit_text, "curry");
		change.findViewById(R.id.change_button).performClick();
		// Any request will do; the question change is used here to trigger the failing re-login,
		// which sends the app back to login and clears the stored password.
		Intent loginIntent = waitForNext(change, "failed login");
		assertScreen(LoginActivity.class, loginIntent);
		assertNull(prefs().getString("user_password", null));

		LoginActivity login = AppTestSupport.start(LoginActivity.class, loginIntent);
		// The login screen opens with the retry message. Only the password is typed before the
		// next login attempt.
		assertEquals(text(R.string.dialog_message_login_failure_for_retry), alertMessage());
		type(login, R.id.password_edit_text, "changed1");
		login.findViewById(R.id.login_button).performClick();
		assertScreen(GroupListActivity.class, waitForNext(login, "login with the new password"));
	}

	// ---------------------------------------------------------------- 5 forgotten password

	@Test
	public void forgottenPasswordIsResetThroughTheSecretQuestionAndLogsIn() {
		String memberId = uniqueId("fgt");
		AppTestSupport.newMember(memberId, PASSWORD, "Shiro");
		prefs().edit().putBoolean("guide_shown", true).commit();
		LoginActivity login = AppTestSupport.start(LoginActivity.class);
		login.findViewById(R.id.reregister_text_view).performClick();
		Intent questionIntent = AppTestSupport.nextStarted(login);
		assertScreen(QuestionRequestActivity.class, questionIntent);
		QuestionRequestActivity question = AppTestSupport.start(QuestionRequestActivity.class, questionIntent);
		type(question, R.id.id_edit_text, uniqueId("nosuch"));
		question.findViewById(R.id.confirm_button).performClick();
		// An unknown ID shows the server's message and keeps the question screen open without
		// starting anything.
		AppTestSupport.waitUntil("unknown id refused", () -> "This ID does not exist.".equals(alertMessage()));
		assertFalse(question.isFinishing());
		assertNull(AppTestSupport.nextStarted(question));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(question, R.id.id_edit_text, memberId);
		question.findViewById(R.id.confirm_button).performClick();
		Intent answerIntent = waitForNext(question, "secret question");
		assertScreen(AnswerInputActivity.class, answerIntent);

		AnswerInputActivity answer = AppTestSupport.start(AnswerInputActivity.class, answerIntent);
		// The answer screen shows the question stored at registration, and a wrong answer is
		// refused with the reset-failure message.
		assertEquals("first pet", ((TextView) answer.findViewById(R.id.question_text_view)).getText().toString());
		type(answer, R.id.answer_edit_text, "tama");
		answer.findViewById(R.id.reset_button).performClick();
		AppTestSupport.waitUntil("wrong answer refused",
				() -> text(R.string.dialog_message_reset_password_failure).equals(alertMessage()));
		type(answer, R.id.answer_edit_text, "pochi");
		answer.findViewById(R.id.reset_button).performClick();
		Intent changeIntent = waitForNext(answer, "answer accepted");
		assertScreen(PasswordChangeActivity.class, changeIntent);

		PasswordChangeActivity change = AppTestSupport.start(PasswordChangeActivity.class, changeIntent);
		assertEquals(memberId, ((TextView) change.findViewById(R.id.id_text_view)).getText().toString());
		type(change, R.id.password_edit_text, "renewed1");
		type(change, R.id.password2_edit_text, "renewed1");
		change.findViewById(R.id.register_button).performClick();
		AppTestSupport.waitUntil("new password", change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

		// The screens finished by the test are not delivered back automatically, so each OK result
		// is handed down the stack by hand, innermost first. Login then signs in with the new
		// password.
		shadowOf(answer).receiveResult(changeIntent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
		shadowOf(question).receiveResult(answerIntent, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(question).getResultCode());
		shadowOf(login).receiveResult(questionIntent, Activity.RESULT_OK, null);
		assertScreen(GroupListActivity.class, waitForNext(login, "login with the new password"));
		assertEquals("renewed1", ZonUtils.decryptSecondary(prefs().getString("user_password", null), app()));
		assertTrue(serverAcceptsLogin(memberId, "renewed1"));
		// The server must accept only the new password; the old one is refused.
		assertFalse(serverAcceptsLogin(memberId, PASSWORD));
	}

	// ---------------------------------------------------------------- 6 secret question

	@Test
	public void secretQuestionIsChangedFromTheSettings() throws Exception {
		String memberId = uniqueId("qac");
		AppTestSupport.newMember(memberId, PASSWORD, "Goro");
		AppTestSupport.logIn(memberId, PASSWORD);
		SettingActivity settings = AppTestSupport.start(SettingActivity.class);
		clickPreference(settings, "change_qa");
		Intent changeIntent = AppTestSupport.nextStarted(settings);
		assertScreen(QuestionAnswerChangeActivity.class, changeIntent);

		QuestionAnswerChangeActivity change = AppTestSupport.start(QuestionAnswerChangeActivity.class, changeIntent);
		type(change, R.id.question_edit_text, "pet");
		change.findViewById(R.id.change_button).performClick();
		// With only a question typed and no answer, the change tap shows the no-question message.
		assertEquals(text(R.string.dialog_message_no_question), alertMessage());
		type(change, R.id.question_edit_text, "favourite food");
		type(change, R.id.answer_edit_text, "curry");
		change.findViewById(R.id.change_button).performClick();
		AppTestSupport.waitUntil("question change", change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

		assertEquals("favourite food", AppTestSupport.serverCall("zon_member/get_question", "member_id", memberId)
				.getString("question"));
		// The server accepts the new answer and rejects the old one.
		assertEquals("OK", AppTestSupport.serverCall("zon_member/post_answer", "member_id", memberId, "answer", "curry")
				.getString("result"));
		assertEquals("NG", AppTestSupport.serverCall("zon_member/post_answer", "member_id", memberId, "answer", "pochi")
				.getString("result"));
	}

	// ---------------------------------------------------------------- 7 password from the settings

	@Test
	public void passwordIsChangedFromTheSettings() {
		String memberId = uniqueId("pwc");
		AppTestSupport.newMember(memberId, PASSWORD, "Rokuro");
		AppTestSupport.logIn(memberId, PASSWORD);
		SettingActivity settings = AppTestSupport.start(SettingActivity.class);
		clickPreference(settings, "change_password");
		Intent changeIntent = AppTestSupport.nextStarted(settings);
		assertScreen(PasswordChangeActivity.class, changeIntent);

		PasswordChangeActivity change = AppTestSupport.start(PasswordChangeActivity.class, changeIntent);
		assertEquals(memberId, ((TextView) change.findViewById(R.id.id_text_view)).getText().toString());
		type(change, R.id.password_edit_text, "another1");
		type(change, R.id.password2_edit_text, "another2");
		change.findViewById(R.id.register_button).performClick();
		// A mismatched confirmation is refused on the screen before any server call.
		assertEquals(text(R.string.dialog_message_different_password), alertMessage());
		type(change, R.id.password2_edit_text, "another1");
		change.findViewById(R.id.register_button).performClick();
		AppTestSupport.waitUntil("password change", change::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

		// Both the stored copy and the server must hold the new password only.
		assertEquals("another1", ZonUtils.decryptSecondary(prefs().getString("user_password", null), app()));
		assertTrue(serverAcceptsLogin(memberId, "another1"));
		assertFalse(serverAcceptsLogin(memberId, PASSWORD));
	}

	// ---------------------------------------------------------------- 8 update required

	@Test
	public void anUpdateRequiredAnswerMakesEveryLaterStartShowTheUpdateDialog() {
		String memberId = uniqueId("upd");
		AppTestSupport.newMember(memberId, PASSWORD, "Nanao");
		// A minimum version above the app's own makes the server's login answer require an update;
		// the finally block clears it again.
		AppTestSupport.SERVER.setMinAppVersion("99.0");
		try {
			Intent splashIntent = AppTestSupport.logIn(memberId, PASSWORD);
			assertScreen(SplashActivity.class, splashIntent);
			// The app records its own current version as invalid, and that record outlives the
			// login.
			assertEquals(AppUtils.getAppVersion(app()), prefs().getString("invalid_version", null));

			// Two starts in a row show that the update dialog returns on every later start, not
			// only on the first.
			for (int start = 0; start < 2; start++) {
				SplashActivity splash = AppTestSupport.start(SplashActivity.class);
				// The splash screen shows its dialog only after a delay, so 1500 ms of clock time
				// are advanced first.
				AppTestSupport.advance(1500);
				assertEquals("A new version of the app is available. Please update.", alertMessage());
				assertNull(AppTestSupport.nextStarted(splash));
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
				Intent store = AppTestSupport.nextStarted(splash);
				assertEquals(Intent.ACTION_VIEW, store.getAction());
				assertTrue(store.getDataString().startsWith("market://"));
				assertTrue(splash.isFinishing());
			}
		} finally {
			AppTestSupport.SERVER.setMinAppVersion(null);
		}
	}
}
