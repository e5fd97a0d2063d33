/*
 * Back-button listener for the information list: when the activity's fromGcm flag is set, it first
 * starts the dispatch activity, then it finishes the list activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

class InformationListBackListener implements View.OnClickListener {

    final InformationListActivity activity;

    InformationListBackListener(InformationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.fromGcm) {
            Intent intent = new Intent(activity, DispatchActivity.class);
            // NEW_TASK together with CLEAR_TOP brings up the dispatch activity and drops any
            // activities above an existing instance of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
        activity.finish();
    }

}
