/*
 * Click handler that hides the soft keyboard for the clicked view's window and does nothing else,
 * just like ContributionHideKeyboardClickListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ContributionKeyboardClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionKeyboardClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A flags value of 0 sets no hide conditions, so even an explicitly shown keyboard is
        // closed.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
