/*
 * Closes the company display settings screen when any button of the dialog it is attached to is
 * clicked, whichever button it was.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class CompanyDialogFinishListener implements DialogInterface.OnClickListener {
    final SettingCompanyUserActivity activity;

    CompanyDialogFinishListener(SettingCompanyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
