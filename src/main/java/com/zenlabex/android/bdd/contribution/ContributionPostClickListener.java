/*
 * Click handler that hides the soft keyboard and then starts image picking on the posting screen,
 * the same steps as ContributionSendClickListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ContributionPostClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionPostClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The clicked view's window token picks which window's keyboard is closed before
        // pickImage() runs.
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        activity.pickImage();
    }

}
