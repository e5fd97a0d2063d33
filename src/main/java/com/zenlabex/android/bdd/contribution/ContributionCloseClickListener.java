/*
 * Click handler that closes the posting screen after hiding the soft keyboard.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ContributionCloseClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionCloseClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The clicked view's window token picks the window whose keyboard is hidden. This runs
        // before finish(), while that window still exists.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        activity.finish();
    }

}
