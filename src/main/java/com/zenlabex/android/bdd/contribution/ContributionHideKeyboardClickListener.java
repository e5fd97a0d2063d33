/*
 * Click handler that only hides the soft keyboard for the clicked view's window and leaves the
 * screen otherwise unchanged.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ContributionHideKeyboardClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionHideKeyboardClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // A flags value of 0 sets no hide conditions, so the keyboard is hidden even if it was
        // shown explicitly.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
