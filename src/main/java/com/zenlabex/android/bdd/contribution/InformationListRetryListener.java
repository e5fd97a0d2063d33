/*
 * Dialog button listener that starts the information list request again through
 * loadInformationList, ignoring which button was pressed.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class InformationListRetryListener implements DialogInterface.OnClickListener {

    final InformationListActivity activity;

    InformationListRetryListener(InformationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.loadInformationList();
    }

}
