/*
 * Shows and hides the expandable status view when the chatty listener asks: a show fills a
 * collapsed view with the decoded image, message, large image path and current group and then
 * expands it, and a hide collapses an expanded view unless it is scrolling.
 */
package com.zenlabex.android.bdd.contribution;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * サムネイルのリスナー
 *
 */
class ThumbnailCallback extends ChattyListener {
    final MainActivity activity;

    ThumbnailCallback(MainActivity activity) {
        this.activity = activity;
    }
    protected void onShow(ChattyListener chatty, String filePath, String largeImagePath, String message) {
        if (activity.statusView.isCollapsed()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            activity.statusView.imageView.setImageBitmap(bitmap);
            activity.statusView.setMessage(message);
            activity.statusView.setLargeImagePath(largeImagePath);
            activity.statusView.setGroupId(activity.groupId);
            activity.statusView.expand();
        }
    }

    protected void onHide(ChattyListener chatty) {
        if (!activity.statusView.isCollapsed() && !activity.statusView.isScrolling()) {
            activity.statusView.collapse();
        }
    }
}
