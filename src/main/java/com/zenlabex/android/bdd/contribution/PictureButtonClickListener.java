/*
 * When the picture button is tapped, sets the dialog's pictureClicked flag and dismisses it,
 * leaving selectedImage unchanged.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class PictureButtonClickListener implements View.OnClickListener {

    final ImageSelectionDialog dialog;

    PictureButtonClickListener(ImageSelectionDialog dialog){
        this.dialog = dialog;
    }

	@Override
	public void onClick(View v) {
		dialog.pictureClicked = true;
		dialog.dismiss();
	}

}
