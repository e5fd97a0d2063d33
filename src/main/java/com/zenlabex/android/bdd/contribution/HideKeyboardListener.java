/*
 * Hides the soft keyboard when the attached view is clicked, using the login activity's input
 * method service.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardListener implements View.OnClickListener {
    final LoginActivity activity;

    HideKeyboardListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * キーボードを隠す
     *
     * @param view クリックされたビュー
     */
    public void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The clicked view's window token picks the window whose keyboard is hidden; flag 0 asks
        // for no special hide behaviour.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
