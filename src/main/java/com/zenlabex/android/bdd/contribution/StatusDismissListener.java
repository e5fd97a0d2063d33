/*
 * Acts when the status dialog closes. A chosen status image becomes the activity's statusId and is
 * then loaded, while closing without a choice keeps the previous status.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

class StatusDismissListener implements DialogInterface.OnDismissListener {
    final ContributionActivity activity;

    /**
     * ステータス選択ダイアログ
     */
    private final ImageSelectionDialog status;

    /**
     * コンストラクタ
     *
     * @param statusDialog ステータス選択ダイアログ
     */
    StatusDismissListener(ContributionActivity contributionActivity, ImageSelectionDialog statusDialog) {
        this.activity = contributionActivity;
        status = statusDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        if (status.selectedImage != null) {
            ZonLogger.logDebug("ContributionActivity", "select status:" + status.selectedImage);
            // Stored on the activity because the upload callback later reads statusId when it
            // writes the local member, timeline and current-status records.
            activity.statusId = status.selectedImage;
            activity.loadStatus(activity.statusId, false);
        }
    }
}
