/*
 * Saves a resized copy of the viewed picture under comment_image, keeping its file name, and
 * returns the copy's path to the caller as the path extra.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import com.zenlabex.android.bdd.zon.data.FileManager;

class PictureSaveListener implements View.OnClickListener {
    final PictureViewActivity activity;

    PictureSaveListener(PictureViewActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        FileManager filer = new FileManager(activity);
        File src = new File(activity.imagePath);
        String path = filer.ensureParentDir("comment_image" + File.separator + src.getName());
        // If resizing fails, no result is set, so the caller gets the default canceled result; the
        // activity finishes either way.
        if (activity.resizeImage(activity.imagePath, path)) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            activity.setResult(Activity.RESULT_OK, intent);
        }
        activity.finish();
    }
}
