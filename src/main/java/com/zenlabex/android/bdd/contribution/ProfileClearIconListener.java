/*
 * Clears the chosen icon and shows the default user image. photoPath is left as it is, whereas
 * IconSelectDismissListener clears it when an icon is picked.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.ImageView;

class ProfileClearIconListener implements View.OnClickListener {
    final ProfileRegisterActivity activity;

    ProfileClearIconListener(ProfileRegisterActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.iconName = null;
        ImageView imageView =
                (ImageView) activity.findViewById(R.id.profile_image_view);
        imageView.setImageResource(R.drawable.ic_user_default);
    }
}
