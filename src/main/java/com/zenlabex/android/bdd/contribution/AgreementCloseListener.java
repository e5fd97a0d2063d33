/*
 * Closes the agreement screen when the attached view is clicked, by finishing the activity it was
 * built with.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class AgreementCloseListener implements View.OnClickListener {
    final AgreementActivity activity;

    AgreementCloseListener(AgreementActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
