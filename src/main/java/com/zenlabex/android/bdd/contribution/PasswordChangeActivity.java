/*
 * Lets the user set a new password. onCreate configures a ZonCommunicator from app settings and
 * the stored API key, reads the target user id from the launching intent, and wires the register
 * button and the header icon to listeners. validateAndSubmit checks the two entry fields and, if
 * they pass, sends the password through the API with a PasswordChangeRequestCallback. If they
 * fail, it opens an error dialog whose OK listener receives the field at fault.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;

public class PasswordChangeActivity extends BaseActivity {

	private ZonCommunicator api;
	String userId;
	ProgressDialog progressDialog = null;
	String newPassword;

	public PasswordChangeActivity() {
		super();
	}

	/**
	 * Checks run in order and stop at the first failure. Each field needs at least 6 characters,
	 * and then the two must match exactly, so "abc123" against "abc124" reports the mismatch on
	 * the second field.
	 */
	final void validateAndSubmit() {
		EditText passwordEdit = (EditText) findViewById(R.id.password_edit_text);
		EditText passwordEdit2 = (EditText) findViewById(R.id.password2_edit_text);

		if (passwordEdit.getText().length() < 6) {
			showErrorFor(R.string.dialog_message_no_password, passwordEdit);
		} else if (passwordEdit2.getText().length() < 6) {
			showErrorFor(R.string.dialog_message_no_password2, passwordEdit2);
		} else if (!passwordEdit.getText().toString().equals(passwordEdit2.getText().toString())) {
			showErrorFor(R.string.dialog_message_different_password, passwordEdit2);
		} else {
			// The accepted value is kept on the activity as well as passed to changePassword.
			newPassword = passwordEdit.getText().toString();
			changePassword(newPassword);
		}
	}

	void showErrorFor(int messageId, EditText view) {
		showErrorDialog(getString(messageId), view);
	}

	private void changePassword(String newPassword) {
		// The same value goes in twice, as the new password and as its confirmation, because
		// validateAndSubmit has already checked that both fields match.
		api.postNewPassword(userId, newPassword, newPassword,
				new PasswordChangeRequestCallback(this));
	}

	void showErrorDialog(String message, EditText view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new PasswordFieldFocusListener(this, view));
		builder.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_password_change);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);

		TextView t = (TextView) this.findViewById(R.id.title_text);
		t.setText(getTitle());

		// ZON API
		api = new ZonCommunicator(this);
		api.setServerUrl(AppUtils.getApiUrl());		
		api.setConnectTimeout(10000);
		api.setReadTimeout(60000);
		api.setApVer(AppUtils.getAppVersion(this));
		api.setOsType(AppUtils.getPlatform());
		api.setOsVersion(AppUtils.getOsVersion());
		api.setDpiType(AppUtils.getDensityName(this));
		
		// Falls back to an empty key when none has been saved.
		String apiKey = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("api_key", "");
		api.setApiKey(apiKey);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, userId stays null, and that null is what the id view and the API
			// call receive.
			userId = extras.getString("user_id");
		}
		TextView idTextView = (TextView) findViewById(R.id.id_text_view);
		idTextView.setText(userId);

		Button registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(new PasswordChangeSubmitListener(this));

		View iconLayout = findViewById(R.id.icon_layout);
		iconLayout.setOnClickListener(new PasswordChangeCancelListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_password_change, menu);
		return true;
	}

}
