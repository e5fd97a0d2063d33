/*
 * Collects an id, the password twice, a secret question and an answer, validates them, then sends
 * a register request through ZonCommunicator, whose result arrives in AccountRegisterCallback. A
 * separate login path starts in registerWithGcm: it uses the saved GCM id if there is one, starts
 * GCM registration if not, and falls back to an empty id when GCM is unavailable. A receiver for
 * the gcm_reg action is registered in onCreate and removed in onDestroy, and api exists only after
 * onCreate, so every request must come after it.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * アカウント登録アクティビティ
 * 
 * 
 */
public class AccountRegisterActivity extends BaseActivity {

	/**
	 * Set by validateAndRegister once all checks pass and read later by registerWithGcm; until
	 * then both are null.
	 */
	String userId, password;
    ProgressDialog progressDialog = null;
    private ZonCommunicator api;
    /**
     * Created with the activity and registered for the gcm_reg action in onCreate.
     */
    private final BroadcastReceiver resultReceiver = new RegistrationReceiver(this);

	/**
	 * 入力内容を検証し、問題がなければ登録APIを発行する
	 */
    final void validateAndRegister() {
		EditText idText = (EditText) findViewById(R.id.id_edit_text);
		EditText passwordText = (EditText) findViewById(R.id.password_edit_text);
		EditText password2Text = (EditText) findViewById(R.id.password2_edit_text);
		EditText questionText = (EditText) findViewById(R.id.question_edit_text);
		EditText answerText = (EditText) findViewById(R.id.answer_edit_text);
		
		// Checks run in order and stop at the first failure, so only one dialog appears: id needs
		// 4+ chars, each password 6+, question 4+, answer 1+, then both passwords must match. For
		// example, a 5-char password fails here before the match is ever compared.
		if (idText.getText().length() < 4) {
			showFieldError(R.string.dialog_message_no_id, idText);
			return;
		}
		if (passwordText.getText().length() < 6) {
			showFieldError(R.string.dialog_message_no_password, passwordText);
			return;
		}
		if (password2Text.getText().length() < 6) {
			showFieldError(R.string.dialog_message_no_password2, password2Text);
			return;
		}
		if (questionText.getText().length() < 4) {
			showFieldError(R.string.dialog_message_no_question, questionText);
			return;
		}
		if (answerText.getText().length() == 0) {
			showFieldError(R.string.dialog_message_no_answer, answerText);
			return;
		}
		// On a mismatch the error is tied to the confirmation field rather than the first password
		// field.
		if (!passwordText.getText().toString().equals(password2Text.getText().toString())) {
			showFieldError(R.string.dialog_message_different_password, password2Text);
			return;
		} 
		
		// userId and password go into fields because registerWithGcm reads them later; the other
		// values stay local.
		userId = idText.getText().toString();
		password = passwordText.getText().toString();
		String password2 = password2Text.getText().toString();
		String question = questionText.getText().toString();
		String answer = answerText.getText().toString();
		
		// 質問と答えを添えてユーザー登録
		registerWithQuestion(userId, password, password2, question, answer);
	}
	
	/**
     * フィールド上のエラーを表示します。
     */
    void showFieldError(int messageId, EditText field) {
        String message = getString(messageId);
        showErrorDialog(message, field);
    }

	/**
     * エラーのメッセージ ダイアログを表示します。
     * 
     * @param message
     *            表示するメッセージ
     * @param field
     *            OKボタン押下時に渡す入力フィールド
     */
    void showErrorDialog(String message, EditText field) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_error);
        builder.setMessage(message);
        // The listener for the OK button is given the field that failed validation.
        builder.setPositiveButton(android.R.string.ok,
                new ShowKeyboardOnClickListener(this, field));
        builder.show();
    }

	/**
     * HTTP通信でサーバにAPIを要求し、ログイン(アカウント登録)
     * 
     * @param {string} id ユーザID
     * @param {string} password パスワード
     * @param {string} gcm GCMレジストレーションID
     */
	final void register(String id, String password, String gcm) {
		// GCMレジストレーションIDを設定する。
		api.setGcmRegId(gcm);

		// The GCM id is both set on api and passed to login; it is an empty string when GCM could
		// not be used.
		api.login(id, password, gcm, new AccountRegisterCallback(this));
	}
	
	/**
     * HTTP通信でサーバにAPIを要求し、アカウント登録
     * 
     * @param {string} id ユーザID
     * @param {string} password パスワード
     * @param {string} password2 確認用パスワード
	 * @param {string} question 秘密の質問
	 * @param {string} answer 秘密の答え
     */
	private void registerWithQuestion(String id, String password, String password2, String question, String answer) {
		
		api.register(id, password, password2, question, answer, new AccountRegisterCallback(this));
	}

	/**
     * GCMの登録状態を確認し、HTTP通信でサーバにAPIを要求し、ログインする
     */
	final void registerWithGcm() {
	
		// checkDevice and checkManifest throw when the device or manifest cannot use GCM; both
		// catch branches log and still log in with an empty GCM id.
		try {
			GCMRegistrar.checkDevice(this);
			
			GCMRegistrar.checkManifest(this);
			
			final String regId = GCMRegistrar.getRegistrationId(this);
			
			// A null or empty id means no GCM registration exists yet, so registration starts and
			// no login request is sent on this call.
			if (regId == null || regId.length() == 0) {
				// GCM登録開始
				registerGcmId();
				
			} else {
				// サーバに登録
				register(userId, password, regId);
			}
		} catch (UnsupportedOperationException e) {
			// GCM機能がサポートされていない場合
			ZonLogger.logError("RegistActivity", e.getMessage());
			// 何もせず、登録API発行
			register(userId, password, "");
		} catch (IllegalStateException e) {
			// GCMを利用できない場合
			ZonLogger.logError("RegistActivity", e.getMessage());
			// 何もせず、登録API発行
			register(userId, password, "");
		}
	}
	
	/**
	 * GCMへの登録を開始する
	 */
	private void registerGcmId() {

		// プッシュ通知を受け取る送信者の IDを指定します
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView and setFeatureInt after it for the
		// custom title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_account_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_common);
		
		((TextView)findViewById(R.id.title_text)).setText(getTitle());
		
		// GCM 登録完成のレシーバー
		registerReceiver(resultReceiver, new IntentFilter("gcm_reg"));
		
		// APIがインスタンス化
		api = new ZonCommunicator(this);
		// 接続先設定
		api.setServerUrl(AppUtils.getApiUrl());
		// タイムアウト設定
		api.setConnectTimeout(10000);
		// Timeouts are in milliseconds: 10 s to connect, 60 s to read.
		api.setReadTimeout(60000);
		// アプリバージョン
		api.setApVer(AppUtils.getAppVersion(this));
		// 端末OS種別
		api.setOsType(AppUtils.getPlatform());
		// 端末OSバージョン
		api.setOsVersion(AppUtils.getOsVersion());
		// dpi種別
		api.setDpiType(AppUtils.getDensityName(this));

		// 登録ボタン設定.
		Button button = (Button) findViewById(R.id.register_button);
		button.setOnClickListener(new AccountRegisterClickListener(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_account_register, menu);
		return true;
	}


	/**
     * GCM登録完了のレシーバーを解除する。
     */
    @Override
    protected void onDestroy() {
        if (resultReceiver != null) {
            // Undoes the registerReceiver from onCreate so the receiver does not outlive the
            // activity.
            unregisterReceiver(resultReceiver);
        }
        super.onDestroy();
    }
	
}
