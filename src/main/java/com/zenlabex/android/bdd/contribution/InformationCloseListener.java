/*
 * Click listener that closes the information detail activity by calling finish on the activity
 * passed to its constructor.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class InformationCloseListener implements View.OnClickListener {
    final InformationActivity activity;

    InformationCloseListener(InformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
