package com.zenlabex.android.bdd.contribution;

class SyncCallback extends MessageSink {
    final MainActivity activity;

    SyncCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onMessage(String message) {
        // The message text is ignored; the timeline reloads only while displayMode is nonzero.
        activity.refreshList();

        if (activity.displayMode != 0) {
            activity.reloadMessages(null, false, false);
        }

    }
}
