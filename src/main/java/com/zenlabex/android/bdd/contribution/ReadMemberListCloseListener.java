/*
 * Click handler that closes the read-member list screen by finishing its activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ReadMemberListCloseListener implements View.OnClickListener {

    final ReadMemberListActivity activity;

    ReadMemberListCloseListener(ReadMemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
