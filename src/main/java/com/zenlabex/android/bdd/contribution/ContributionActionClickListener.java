/*
 * Click handler that opens the posting screen's status dialog, the same action as
 * ContributionSubmitClickListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ContributionActionClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionActionClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showStatusDialog();
    }

}
