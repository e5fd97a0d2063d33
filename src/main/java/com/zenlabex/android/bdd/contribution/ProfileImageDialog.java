/*
 * Title-less dialog that shows a profile image, taken from a resource or a file, in a single image
 * view. Clicking the image, or touching outside the dialog, closes it. setupLayout must run before
 * either show method, because both look the view up in the inflated content view.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * プロフィール画像表示用のダイアログ.
 */
public class ProfileImageDialog extends Dialog {
    private View contentView;
    ImageView imageView;

    public ProfileImageDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    /**
     * 画像を表示する.
     * @param imageId リソースID
     */
    public void showImageResource(int imageId) {
        imageView = (ImageView)contentView.findViewById(R.id.image_view);
        imageView.setImageResource(imageId);
    }

    public void setupLayout(final Activity activity) {
        contentView = activity.getLayoutInflater().inflate(R.layout.dialog_profile_image, null);
        imageView = (ImageView)contentView.findViewById(R.id.image_view);
        imageView.setOnClickListener(new ProfileImageCloseListener(this));
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * 画像を表示する.
     * @param path 画像ファイルパス
     */
    public void showImageFile(String path) {
        imageView = (ImageView)contentView.findViewById(R.id.image_view);
        File src = new File(path);
        // A missing file shows the default user image instead of an empty view.
        if (src.exists()) {
            // decodeFile returns null for a file it cannot decode, which leaves the view empty.
            Bitmap bm = BitmapFactory.decodeFile(path);
            imageView.setImageBitmap(bm);
        } else {
            imageView.setImageResource(R.drawable.ic_user_default);
        }
    }
}
