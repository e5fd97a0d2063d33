/*
 * On a click, hides the soft keyboard using the clicked view's window token, then asks the group
 * detail activity to pick a picture.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class GroupDetailHideKeyboardListener implements View.OnClickListener {

	final GroupDetailActivity activity;

	GroupDetailHideKeyboardListener(GroupDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		activity.pickPicture();
	}
}
