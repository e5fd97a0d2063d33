/*
 * Cancel listener that, when its dialog is cancelled, tells the image activity's profile image
 * loader to cancel its work.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ImageTaskCancelListener implements DialogInterface.OnCancelListener {

    final ImageViewActivity activity;

    ImageTaskCancelListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.profileImageLoader.cancel();
    }
}
