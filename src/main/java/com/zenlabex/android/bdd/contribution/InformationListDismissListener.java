/*
 * Dialog button listener that finishes the information list activity whatever button index is
 * passed, so this dialog always leads out of the screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class InformationListDismissListener implements DialogInterface.OnClickListener {

    final InformationListActivity activity;

    InformationListDismissListener(InformationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }

}
