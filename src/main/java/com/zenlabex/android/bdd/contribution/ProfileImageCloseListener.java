/*
 * Dismisses the profile image dialog when its image is clicked, as wired in
 * ProfileImageDialog.setupLayout.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ProfileImageCloseListener implements View.OnClickListener {
    final ProfileImageDialog dialog;

    ProfileImageCloseListener(ProfileImageDialog ctx) {
        dialog = ctx;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
