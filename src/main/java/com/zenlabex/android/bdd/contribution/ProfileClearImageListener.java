/*
 * Clears the chosen photo path and shows the default user image. iconName is left unchanged, so
 * only the photo choice is dropped.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.ImageView;

class ProfileClearImageListener implements View.OnClickListener {
    final ProfileRegisterActivity activity;

    ProfileClearImageListener(ProfileRegisterActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.photoPath = null;
        ImageView imageView =
                (ImageView) activity.findViewById(R.id.profile_image_view);
        imageView.setImageResource(R.drawable.ic_user_default);
    }
}
