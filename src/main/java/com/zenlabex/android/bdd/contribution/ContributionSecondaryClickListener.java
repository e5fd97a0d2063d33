/*
 * Click handler that opens the posting screen's group dialog and does nothing else.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ContributionSecondaryClickListener implements View.OnClickListener {
    final ContributionActivity activity;

    ContributionSecondaryClickListener(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showGroupDialog();
    }

}
