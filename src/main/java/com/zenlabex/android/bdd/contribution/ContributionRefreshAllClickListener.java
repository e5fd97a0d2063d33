package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ContributionRefreshAllClickListener implements View.OnClickListener {

    final DirectMessageActivity activity;

    ContributionRefreshAllClickListener(DirectMessageActivity directMessageActivity) {
        this.activity = directMessageActivity;
    }

    @Override
    public void onClick(View v) {
        // Each helper is started only if present, and initialized is set before reloading with no
        // starting message id.
        if(activity.messageRefresher != null) activity.messageRefresher.send();
        if(activity.memberSyncer != null) activity.memberSyncer.startSync();
        activity.initialized = true;
        activity.loadMessages(null, null, 50);
    }

}
