/*
 * Shows a dialog whose only content is a GifView. show(Activity) inflates the layout, makes a tap
 * on the image or outside the dialog close it, and setImagePath2 then points the GifView at an
 * image file.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenlabex.android.bdd.zon.view.GifView;

public class CompleteDialog extends Dialog {

    private View contentView;

    public CompleteDialog(Context context) {
        super(context, R.style.NoTitleDialog);
    }

    public void show(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(R.layout.dialog_complete, null);
        GifView gifImageView = (GifView) contentView.findViewById(R.id.gif_image_view);
        gifImageView.setOnClickListener(new DismissClickListener(this));
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Must follow show(Activity), since contentView stays null until that call inflates it.
     */
    public void setImagePath2(String imagePath) {
        GifView gifImageView = (GifView) contentView.findViewById(R.id.gif_image_view);
        gifImageView.setImagePath(imagePath);
    }
}
