/*
 * Click listener that closes the image activity it was built with by calling finish on it.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class FinishClickListener implements View.OnClickListener {

    final ImageViewActivity activity;

    FinishClickListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
