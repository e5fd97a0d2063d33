/*
 * Forwards every click on the view it is attached to into ImageViewActivity.toggleControls; it
 * holds no state of its own.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ImageViewCloseListener implements View.OnClickListener {

    final ImageViewActivity activity;

    ImageViewCloseListener(final ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.toggleControls();
    }
}
