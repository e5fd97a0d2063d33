/*
 * Media scan listener that closes the image activity once the scanner reports completion, whatever
 * path or URI it returns.
 */
package com.zenlabex.android.bdd.contribution;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletedFinisher implements MediaScannerConnection.OnScanCompletedListener {

    final ImageViewActivity activity;

    ScanCompletedFinisher(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.finish();
    }
}
