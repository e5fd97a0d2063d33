/*
 * After a dialog button is clicked, moves focus to the given text field, sets it to select all its
 * text on focus, and forces the soft keyboard open for it. A null field makes the click do
 * nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class GroupDetailEditFocusListener implements DialogInterface.OnClickListener {

	final GroupDetailActivity activity;
	private final EditText text;

	GroupDetailEditFocusListener(GroupDetailActivity activity, EditText text) {
		this.activity = activity;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (text != null) {
			text.requestFocus();
			text.setSelectAllOnFocus(true);
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard open until it is explicitly closed.
			imm.showSoftInput(text, InputMethodManager.SHOW_FORCED);
		}
	}
}
