/*
 * Lets the signed-in member change their question and answer. onCreate builds a ZonCommunicator
 * from device details and from the API key, member id, decrypted password and GCM registration id
 * saved in shared preferences. The change button reaches validateAndSubmit through
 * QuestionAnswerChangeClickListener, and the header icon is wired to
 * QuestionAnswerChangeCancelListener. Valid input is posted with postNewQuestion and a
 * QuestionAnswerChangeHandler. Invalid input opens an error dialog whose OK listener is given the
 * field at fault.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

public class QuestionAnswerChangeActivity extends BaseActivity {

	private ZonCommunicator apiClient;
	private String userId;
	ProgressDialog progressDialog = null;

	public QuestionAnswerChangeActivity() {
		super();
	}
	
	/**
	 * The question needs at least 4 characters and the answer at least one. Only the first failure
	 * is reported, so a 3-character question is flagged even when the answer is empty too.
	 */
	final void validateAndSubmit() {
		EditText questionEdit = (EditText) findViewById(R.id.question_edit_text);
		EditText answerEdit = (EditText) findViewById(R.id.answer_edit_text);
		
		if (questionEdit.getText().length() < 4) {
			showErrorFor(R.string.dialog_message_no_question, questionEdit);
		} else if (answerEdit.getText().length() == 0) {
			showErrorFor(R.string.dialog_message_no_answer, answerEdit);
		} else {
			changeQuestionAnswer(questionEdit.getText().toString(), answerEdit.getText().toString());
		}
	}
	
	void showErrorFor(int messageId, EditText view){
		showErrorDialog(getString(messageId), view);
	}
	
	void showErrorDialog(String message, EditText view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(message);
		// The OK button's listener is built with the field passed in, so each error stays tied to
		// its own input.
		builder.setPositiveButton(android.R.string.ok, new QuestionAnswerChangeFocusListener(this, view));
		builder.show();
	} 

	private void changeQuestionAnswer(String question, String answer) {
		apiClient.postNewQuestion(question, answer, new QuestionAnswerChangeHandler(this));	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title has to be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_question_answer_change);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);

		TextView t = (TextView) this.findViewById(R.id.title_text);
		t.setText(getTitle());

		// ZON API initialize
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// Missing preferences become empty strings. The password is kept encrypted in preferences
		// and decrypted here before use.
		String apiKey = prefs.getString("api_key", "");
		userId = prefs.getString("user_id", "");
		String password = ZonUtils.decryptSecondary(prefs.getString("user_password", ""), this);

		// GCMRegistrar returns an empty string when the device is not registered, and that value
		// is still set on the client.
		final String gcmRegId = GCMRegistrar.getRegistrationId(this);

		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());		
		apiClient.setConnectTimeout(10000);
		apiClient.setReadTimeout(60000);
		
		apiClient.setMemberId(userId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(gcmRegId);
		
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		
		apiClient.setApiKey(apiKey);

		Button registerButton = (Button)findViewById(R.id.change_button);
		registerButton.setOnClickListener(new QuestionAnswerChangeClickListener(this));
		
		View iconLayout = findViewById(R.id.icon_layout);
		iconLayout.setOnClickListener(new QuestionAnswerChangeCancelListener(this));	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.activity_question_answer_change, menu);
		return true;
	}

}
