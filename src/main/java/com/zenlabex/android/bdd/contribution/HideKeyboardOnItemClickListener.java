/*
 * On any row tap, hides the soft keyboard using the tapped row's window token; nothing else
 * happens for the item.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

/**
 * Hide keyboard when an item of the comment list is clicked
 *
 */
class HideKeyboardOnItemClickListener implements AdapterView.OnItemClickListener {
	final CommentActivity activity;
	HideKeyboardOnItemClickListener(CommentActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		InputMethodManager inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard even if the user opened it explicitly, unlike
		// HIDE_IMPLICIT_ONLY.
		inputMethod.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
