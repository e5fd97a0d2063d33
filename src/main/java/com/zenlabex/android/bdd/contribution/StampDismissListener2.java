/*
 * Acts when the stamp dialog closes. A chosen stamp is posted at once as a message with empty
 * text. Otherwise, a press on the picture option starts image picking, and a plain dismissal does
 * nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

class StampDismissListener2 implements DialogInterface.OnDismissListener {
    final DirectMessageActivity activity;

    /**
     * スタンプ選択ダイアログ
     */
    private final ImageSelectionDialog stamp;

    /**
     * コンストラクタ
     *
     * @param stamp スタンプ選択ダイアログ
     */
    StampDismissListener2(DirectMessageActivity directMessageActivity, ImageSelectionDialog stamp) {
        this.activity = directMessageActivity;
        this.stamp = stamp;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        // A selected stamp takes priority over the picture flag when both are set.
        if (stamp.selectedImage != null) {
            ZonLogger.logDebug("DirectMessageActivity", "select stamp:" + stamp.selectedImage);
            activity.postMessage("", stamp.selectedImage, null);
        } else if (stamp.pictureClicked) {
            activity.pickImage();
        }
    }
}
