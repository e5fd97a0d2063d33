/*
 * Click handler that opens the posting screen's status dialog, the same action as
 * ContributionActionClickListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ContributionSubmitClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionSubmitClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showStatusDialog();
    }

}
