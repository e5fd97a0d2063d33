/*
 * Shows a user id and secret question passed in the starting intent, takes an answer, and posts it
 * through ZonCommunicator with the saved API key, handing the result to AnswerInputCallback. When
 * an activity started from here returns, its result code is passed on to this activity's caller
 * and this screen closes.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;

public class AnswerInputActivity extends BaseActivity {
	/**
	 * Read from the user_id extra in onCreate and sent with the answer; stays null if the intent
	 * had no extras.
	 */
	String userId;
	private String question;
    ProgressDialog progressDialog = null;

    private ZonCommunicator api;

	/**
	 * 回答が送信される
	 */
	final void submitAnswer() {
		EditText answerText = (EditText) findViewById(R.id.answer_edit_text);
		String answer = answerText.getText().toString();
		
		// Only an empty answer is rejected; any non-empty text, even spaces, is sent.
		if (answer.length() == 0) {
			showFieldError(R.string.dialog_message_no_answer, answerText);
			return;
		}		
		sendAnswer(answer);
	}
	
	/**
     * フィールド上のエラーを表示します。
     */
    void showFieldError(int messageId, EditText field) {
        String message = getString(messageId);
        showErrorDialog(message, field);
    }
	
	/**
	 * userIdと答えを添えてAPIを発行し、結果を AnswerInputCallback で受け取る
	 */
	private void sendAnswer(String answer) {
		// api is built in onCreate, so this must run after it; the outcome comes back through
		// AnswerInputCallback, not a return value.
		api.postAnswer(userId, answer, new AnswerInputCallback(this));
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
        builder.setPositiveButton(android.R.string.ok,
                new AnswerInputFocusListener(this, field));
        builder.show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 結果を返す
		setResult(resultCode);
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_answer_input);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_common);

		((TextView)findViewById(R.id.title_text)).setText(getTitle());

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
		// apiキー
		SharedPreferences prefManager =
				PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// An empty string is used when no key has been saved yet.
		String apiKey = prefManager.getString("api_key", "");
		api.setApiKey(apiKey);

		// 引数インテントから userId, questionを取得
		Bundle bundle = getIntent().getExtras();
		// Without extras, userId and question stay null when they are put into the text views.
		if (bundle != null) {
			userId = bundle.getString("user_id");
			question = bundle.getString("question");
		}

		((TextView)findViewById(R.id.id_text_view)).setText(userId);
		((TextView)findViewById(R.id.question_text_view)).setText(question);
		
		// ボタン押し込み
		Button button = (Button) findViewById(R.id.reset_button);
		button.setOnClickListener(new AnswerSubmitListener(this));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_answer_input, menu);
		return true;
	}

}
