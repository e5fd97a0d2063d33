/*
 * Dialog button handler that, whichever button is pressed, opens InformationListActivity for
 * result, with its result returned to MainActivity under request code 8.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.Intent;

class InformationListListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    
    InformationListListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // お知らせ一覧
        Intent intent = new Intent(activity, InformationListActivity.class);
        activity.startActivityForResult(intent, 8);
    }
}
