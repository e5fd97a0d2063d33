/*
 * When the icon selection dialog closes, this listener applies the picked icon to the profile
 * register screen. It does nothing if no icon was picked.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.widget.ImageView;

import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

class IconSelectDismissListener implements DialogInterface.OnDismissListener {
    final ProfileRegisterActivity activity;
    private final ImageSelectionDialog dialog;

    IconSelectDismissListener(ProfileRegisterActivity ctx, ImageSelectionDialog dlg) {
        activity = ctx;
        dialog = dlg;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Dismissing without a pick leaves selectedImage null, so the current icon and photo stay
        // as they were.
        if (dialog.selectedImage != null) {
            ZonLogger.logDebug("ProfileRegisterActivity", "select profile:" +
                    dialog.selectedImage);
            activity.iconName = dialog.selectedImage;
            // An icon and a photo are not kept together, so picking an icon drops any photo path.
            activity.photoPath = null;
            ImageView imageView =
                    (ImageView) activity.findViewById(R.id.profile_image_view);
            imageView.setImageResource(ZonUtils.getUserIconResId(activity.iconName));
        }
    }
}
