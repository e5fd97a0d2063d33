/*
 * Hides the soft keyboard on every touch event the view receives, including down, move and up,
 * using that view's window token.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * This class hides the soft keyboard
 * 
 */
class HideKeyboardOnTouchListener implements View.OnTouchListener {
	final CommentActivity activity;
	HideKeyboardOnTouchListener(CommentActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		InputMethodManager inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethod.hideSoftInputFromWindow(v.getWindowToken(), 0);
		// Returning false leaves the event unconsumed, so the view's own scrolling and clicks
		// still work.
		return false;
	}
}
