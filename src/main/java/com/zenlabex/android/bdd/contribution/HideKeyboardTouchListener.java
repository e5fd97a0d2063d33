/*
 * Touch listener that hides the soft keyboard on any touch of its view and then lets the touch
 * carry on to normal handling.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardTouchListener implements View.OnTouchListener {
    final DirectMessageActivity activity;

    /**
     * コンストラクタ
     */
    HideKeyboardTouchListener(DirectMessageActivity directMessageActivity) {
        this.activity = directMessageActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Returning false leaves the event unconsumed, so the view still receives its usual scroll
        // and click handling.
        return false;
    }
}
