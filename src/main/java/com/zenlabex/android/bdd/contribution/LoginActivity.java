/*
 * Drives sign-in: it checks the id and password fields, makes sure the device has a push
 * registration id, then calls login on a ZonCommunicator; getProfile and getGroupBelongList report
 * to the same LoginResponseHandler. When no registration id exists, registration is started and no
 * login is sent from that path; the outcome is expected on the receiver registered for the
 * "gcm_reg" broadcast and unregistered in onDestroy. Saved credentials prefill the form, a
 * finished QuestionRequest screen triggers the same login with them, and a finished account
 * registration closes this screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/** ログイン画面。 */
public class LoginActivity extends BaseActivity {
	/** APIコミュニケータ */
	ZonCommunicator apiClient;
	/** ユーザーID */
	String userId;
	/** パスワード */
	String password;
	/** プログレスダイアログ */
	ProgressDialog progressDialog = null;
	/** ログインの結果を受け取るコールバック */
	LoginResponseHandler loginCallback = new LoginResponseHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_common_center);
		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(getTitle());
		// GCM登録結果を受け取るレシーバを設定する
		registerReceiver(registrationReceiver, new IntentFilter("gcm_reg"));

		// Member id and password are not set at construction; saveCredentials adds them later
		// along with the push id.
		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		apiClient.setConnectTimeout(10 * 1000);
		apiClient.setReadTimeout(60 * 1000);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// These locals shadow the userId and password fields, which are filled only when a login
		// is attempted.
		String userId = sp.getString("user_id", "");
		String password = sp.getString("user_password", "");
		password = ZonUtils.decryptSecondary(password, this);
		boolean profileRegistered = sp.getBoolean("profile_registered", false);

		// 呼び出し側から渡されたエラーメッセージ
		String errorMessage = getIntent().getStringExtra("message");
		EditText editText = (EditText) findViewById(R.id.id_edit_text);
		editText.setText(userId);
		// editText keeps pointing at the id field, so the text watcher below watches the id.
		if (password != null && password.length() > 0 && !profileRegistered) {
			// プロフィールが未登録の状態の場合はユーザー登録を促す
			EditText passwordEdit = (EditText) findViewById(R.id.password_edit_text);
			passwordEdit.setText(password);
			// A saved password while profile_registered is false prefills both fields and shows
			// the not-registered prompt; an error message extra is then not shown even if one was
			// passed.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_confirm);
			builder.setMessage(R.string.dialog_message_profile_not_registered);
			builder.setPositiveButton(android.R.string.ok,
					new LoginRetryClickListener(this));
			builder.show();
		} else if (errorMessage != null) {
			// 渡されたエラーメッセージを表示する
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_error);
			builder.setMessage(errorMessage);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}

		// 入力の変更を監視する
		editText.addTextChangedListener(new IdTextWatcher(this, sp));
		// ログインボタン
		((Button) findViewById(R.id.login_button))
				.setOnClickListener(new LoginSubmitClickListener(this));
		// 新規登録ボタン
		((Button) findViewById(R.id.register_button))
				.setOnClickListener(new LoginSecondaryClickListener(this));
		// 登録していない場合のリンク
		TextView reregisterLink = (TextView) findViewById(R.id.reregister_text_view);
		reregisterLink.getPaint().setUnderlineText(true);
		reregisterLink.setOnClickListener(new LoginClickListener(this));

		findViewById(R.id.login_linear_layout).setOnClickListener(
				new HideKeyboardListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_login, menu);
		return true;
	}

	/**
	 * ログインを開始する。
	 */
	final void attemptLogin() {
		EditText editText = (EditText) findViewById(R.id.id_edit_text);
		EditText passwordEdit = (EditText) findViewById(R.id.password_edit_text);
		// Empty id is checked before empty password, so at most one field error shows; whitespace
		// counts as input because only length is tested.
		if (editText.getText().length() == 0) {
			showFieldErrorRes(R.string.dialog_message_no_id, editText);
		} else if (passwordEdit.getText().length() == 0) {
			showFieldErrorRes(R.string.dialog_message_no_password,
					passwordEdit);
		} else {
			// Values are copied into fields and the buttons disabled; they stay disabled until
			// something calls setButtonsEnabled(true).
			userId = editText.getText().toString();
			password = passwordEdit.getText().toString();
			// ボタンのタップを許可しない
			setButtonsEnabled(false);
			InputMethodManager inputMethodManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					editText.getWindowToken(), 0);
			// プッシュ通知の登録処理を行う
			try {
				// checkDevice throws UnsupportedOperationException when the device cannot use GCM
				// and checkManifest throws IllegalStateException for a bad manifest; both catches
				// still log in, with an empty registration id.
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				String regId = GCMRegistrar.getRegistrationId(this);
				// An empty id means the device is not registered yet; registerForPush only starts
				// registration, so no login request is sent from this branch.
				if (regId == null || regId.length() == 0) {
					// デバイスがプッシュ通知に登録されていない場合は登録を行う
					registerForPush();
				} else {
					requestLogin(userId, password, regId);
				}
			} catch (UnsupportedOperationException e) {
				ZonLogger.logError("LoginActivity", e.getMessage());
				// 登録ができなくてもログインは行う
				requestLogin(userId, password, "");
			} catch (IllegalStateException e) {
				ZonLogger.logError("LoginActivity", e.getMessage());
				// 登録ができなくてもログインは行う
				requestLogin(userId, password, "");
			}
		}
	}

	/** フィールドエラーメッセージをリソースを使って表示する。 */
	void showFieldErrorRes(int messageId, EditText editText) {
		String message = getString(messageId);
		showFieldError(message, editText);
	}

	/** フィールドエラーメッセージを表示する。 */
	void showFieldError(String message, EditText editText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,
				new FocusEditTextListener(this, editText));
		builder.show();
	}

	/**
	 * プロフィールを参照する。
	 */
	void requestProfile(String memberId, String password) {
		// All three API requests share loginCallback, so one handler receives login, profile and
		// group-list responses.
		apiClient.getProfile(loginCallback);
	}

	/** 所属グループ一覧を取得する。 */
	final void requestRegistration(String userId, String password) {
		apiClient.getGroupBelongList(loginCallback);
	}

	/**
	 * ログインを要求する。
	 */
	final void requestLogin(String memberId, String password, String regId) {
		apiClient.login(memberId, password, regId, loginCallback);
	}

	/** ボタンの有効状態を切り替える。 */
	final void setButtonsEnabled(boolean isEnabled) {
		// Covers the login button, the register button and the re-register link, the three
		// controls that start a flow.
		findViewById(R.id.login_button).setEnabled(isEnabled);
		findViewById(R.id.register_button).setEnabled(isEnabled);
		findViewById(R.id.reregister_text_view).setEnabled(isEnabled);
	}

	/** 新しいアカウント登録を開始する。 */
	final void openAccountRegister() {
		Intent intent = new Intent(this, AccountRegisterActivity.class);
		// Request code 0 identifies this screen in onActivityResult, where RESULT_OK closes the
		// login screen.
		startActivityForResult(intent, 0);
	}

	/** ログイン情報をクライアントに設定する。 */
	final void saveCredentials(String memberId, String password) {
		// プッシュのレジスタＩＤを取得
		String regId = GCMRegistrar.getRegistrationId(this);
		// クライアントに情報を設定
		apiClient.setMemberId(memberId);
		// The registration id is read at call time, so it includes one obtained after onCreate;
		// when none exists the registrar returns an empty string.
		apiClient.setPassword(password);
		apiClient.setGcmRegId(regId);
	}

	/** QuestionRequest画面を開く。 */
	final void openQuestionRequest() {
		Intent intent = new Intent(this, QuestionRequestActivity.class);
		// Request code 1 comes back through onActivityResult, which on RESULT_OK logs in with the
		// stored credentials.
		startActivityForResult(intent, 1);
	}

	/**
	 * デバイスをGCMに登録する。
	 */
	private void registerForPush() {
		// Registration runs asynchronously; this call returns before any id is known.
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	}

	/**
	 * GCM登録結果の通知を受け取るレシーバ。
	 */
	private final BroadcastReceiver registrationReceiver = new RegistrationIdReceiver(
			this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes or results, such as a cancelled child screen, leave the form as it
		// is with buttons enabled.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			// ログイン画面を終了する。
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// 保存された認証情報でログインする
			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			userId = sp.getString("user_id", "");
			password = sp.getString("user_password", "");
			// This branch repeats attemptLogin's push check with the credentials the child screen
			// saved, without field validation, so an empty saved id or password is sent as it is.
			password = ZonUtils.decryptSecondary(password, this);
			EditText editText = (EditText) findViewById(R.id.id_edit_text);
			EditText passwordEdit = (EditText) findViewById(R.id.password_edit_text);
			editText.setText(userId);
			passwordEdit.setText(password);
			// ボタンのタップを許可しない
			setButtonsEnabled(false);
			// プッシュ通知の登録処理を行う
			try {
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				String regId = GCMRegistrar.getRegistrationId(this);
				if (regId == null || regId.length() == 0) {
					// デバイスがプッシュ通知に登録されていない場合は登録を行う
					registerForPush();
				} else {
					requestLogin(userId, password, regId);
				}
			} catch (UnsupportedOperationException e) {
				ZonLogger.logError("LoginActivity", e.getMessage());
				// 登録ができなくてもログインは行う
				requestLogin(userId, password, "");
			} catch (IllegalStateException e) {
				ZonLogger.logError("LoginActivity", e.getMessage());
				// 登録ができなくてもログインは行う
				requestLogin(userId, password, "");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is assigned when the activity is constructed, so this check passes; it
		// pairs with the registerReceiver call in onCreate.
		if (registrationReceiver != null) {
			unregisterReceiver(registrationReceiver);
		}
		super.onDestroy();
	}
}
