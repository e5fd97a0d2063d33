/*
 * On the button tap, asks the activity to confirm discarding when hasChanges reports pending
 * edits, and otherwise finishes the company display settings screen at once.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class CompanyUserSubmitListener implements View.OnClickListener {
    final SettingCompanyUserActivity activity;

    CompanyUserSubmitListener(SettingCompanyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.hasChanges())
            activity.confirmDiscardChanges();
        else
            activity.finish();
    }
}
