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
        if (activity.chattyView.isVisible()) {
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            activity.chattyView.imageView.setImageBitmap(bitmap);
            activity.chattyView.setMessage(message);
            activity.chattyView.setLargeImagePath(largeImagePath);
            activity.chattyView.setGroupId(activity.groupId);
            activity.chattyView.show();
        }
    }

    protected void onHide(ChattyListener chatty) {
        if (!activity.chattyView.isVisible() && !activity.chattyView.isAnimating()) {
            activity.chattyView.hide();
        }
    }
}
