/*
 * Cancel listener that finishes the information list activity whenever the dialog it is attached
 * to is cancelled, for example with the back key.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class InformationListCancelListener implements DialogInterface.OnCancelListener {

    final InformationListActivity activity;

    InformationListCancelListener(InformationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.finish();
    }

}
