/*
 * Closes the soft keyboard, then starts the picture choice for the profile register screen. A
 * checked icon radio button opens dialog 0, and a checked image radio button opens the system
 * image picker with request code 1.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;

class ProfileImageChooserListener implements View.OnClickListener {
    final ProfileRegisterActivity activity;

    ProfileImageChooserListener(ProfileRegisterActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        // ソフトキーボードを閉じる
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        final RadioButton iconRb =
                (RadioButton) activity.findViewById(R.id.icon_radio_button);
        final RadioButton imageRb =
                (RadioButton) activity.findViewById(R.id.image_radio_button);
        // The icon button is tested first; if neither button is checked, the click only hides the
        // keyboard.
        if (iconRb.isChecked()) {
            activity.showDialog(0);
        } else if (imageRb.isChecked()) {
            // システムのファイル選択ダイアログを呼び出す.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            // The picked image comes back to the activity's onActivityResult under request code 1.
            activity.startActivityForResult(intent, 1);
        }
    }
}
