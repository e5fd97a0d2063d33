/*
 * Redraws the list's visible rows each time a group image download ends, so rows bound earlier
 * load the image again through getView. The start of a download is ignored.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

class GroupListImageCallback extends ImageTransferListener {
    final GroupListActivity activity;

    GroupListImageCallback(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onImageStart(String imageId) {

    }

    @Override
    protected void onImageEnd(String imageId) {
        ZonLogger.logError("GroupListActivity", "onGroupImageDownloadComplete:" + imageId);
        activity.listView.invalidateViews();
    }
}
