/*
 * When the image selection dialog closes, posts the chosen stamp as a comment with empty text, or,
 * if the picture option was tapped instead, starts image picking.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

class StampDismissListener implements DialogInterface.OnDismissListener {
	final CommentActivity activity;
	private final ImageSelectionDialog stamp;

	StampDismissListener(CommentActivity activity, ImageSelectionDialog stamp) {
		this.activity = activity;
		this.stamp = stamp;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A selected stamp takes precedence over pictureClicked when both are set.
		if (stamp.selectedImage != null) {
			ZonLogger.logDebug("CommentActivity",
					"select stamp:" + stamp.selectedImage);
			activity.postComment("", stamp.selectedImage, null);
		} else if (stamp.pictureClicked) {
			activity.pickImage();
		}
	}
}
