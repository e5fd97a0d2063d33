/*
 * Click handler that asks the posting screen to remove its picture, with no confirmation step.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ContributionMenuClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionMenuClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removePicture();
    }

}
