/*
 * Handles a button of a confirmation dialog on the image screen: when the dialog's check box is
 * ticked it stores the image_expire_no_confirm flag in the given preferences, and otherwise it
 * changes nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class ExpireConfirmListener implements DialogInterface.OnClickListener {

    final ImageViewActivity activity;

    private final CheckBox checkBox;

    private final SharedPreferences preferences;

    ExpireConfirmListener(ImageViewActivity activity, CheckBox checkBox,
                          SharedPreferences preferences) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is only ever written as true here, so unticking the box does not clear a value
        // stored earlier.
        if (this.checkBox.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("image_expire_no_confirm", true);
            // commit writes synchronously, so the flag is saved before onClick returns.
            editor.commit();
        }
    }

}
