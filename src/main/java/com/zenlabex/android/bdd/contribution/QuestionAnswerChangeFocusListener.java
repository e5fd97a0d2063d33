package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Error dialog OK button; puts focus back on the given field and raises the keyboard. It does
 * nothing without a field.
 */
class QuestionAnswerChangeFocusListener implements DialogInterface.OnClickListener {
	final QuestionAnswerChangeActivity activity;

	private final EditText field;

	QuestionAnswerChangeFocusListener(QuestionAnswerChangeActivity activity, EditText field) {
		this.activity = activity;
		this.field = field;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (field != null) {
			field.requestFocus();
			field.setSelectAllOnFocus(true);
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(field, InputMethodManager.SHOW_FORCED);
		}
	}
}
