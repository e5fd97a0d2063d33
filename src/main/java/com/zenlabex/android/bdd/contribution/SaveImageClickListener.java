/*
 * Save button listener that copies the current image to the gallery when external storage is
 * mounted, using filePath if it is set and imagePath otherwise, then reports the result in a short
 * toast.
 */
package com.zenlabex.android.bdd.contribution;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

class SaveImageClickListener implements View.OnClickListener {

    final ImageViewActivity activity;

    SaveImageClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String extDir = Environment.MEDIA_MOUNTED;
        // SDカードのステータス取得
        String status = Environment.getExternalStorageState();

        // Only the MEDIA_MOUNTED state counts here; read-only or removed storage gets the second
        // toast instead.
        if (status.equals(extDir)) {
            if (activity.filePath != null) {
                activity.saveImageToGallery(activity.filePath);
            } else if (activity.imagePath != null) {
                activity.saveImageToGallery(activity.imagePath);
            }
            Toast.makeText(activity.getApplicationContext(), "画像を保存しました",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), "外部メモリが挿入されていません",
                    Toast.LENGTH_SHORT).show();
        }
    }

}
