/*
 * Receives the profile loader's result for the image screen: it dismisses and clears the
 * activity's progress dialog, then, if a media path came back, stores it as imagePath and displays
 * it.
 */
package com.zenlabex.android.bdd.contribution;

import android.widget.ImageView;

class PhotoLoadCallback implements ProfileLoadListener {

    final ImageViewActivity activity;

    PhotoLoadCallback(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProfileLoaded(ProfileLoader loader, String userMediaPath) {
        activity.progressDialog.dismiss();
        activity.progressDialog = null;
        ImageView imageView = (ImageView) this.activity.findViewById(R.id.photo_image_view);
        if (userMediaPath != null) {
            activity.imagePath = userMediaPath;
            activity.displayImage(imageView, activity.imagePath);
        }
    }
}
