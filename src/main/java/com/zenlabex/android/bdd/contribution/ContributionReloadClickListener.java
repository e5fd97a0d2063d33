/*
 * Click handler that opens the stamp dialog on the direct message screen and does nothing else.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ContributionReloadClickListener implements View.OnClickListener {

    final DirectMessageActivity activity;

    ContributionReloadClickListener(DirectMessageActivity directMessageActivity) {
        this.activity = directMessageActivity;
    }

    @Override
    public void onClick(View v) {
        activity.showStampDialog();
    }

}
