/*
 * Click handler that closes the direct message screen without hiding the keyboard first, unlike
 * the posting screen's close handler.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class DirectMessageCloseClickListener implements View.OnClickListener {

    final DirectMessageActivity activity;

    DirectMessageCloseClickListener(DirectMessageActivity directMessageActivity) {
        this.activity = directMessageActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
