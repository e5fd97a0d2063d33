/*
 * Click handler that closes the picture view activity without setting a result of its own.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class PictureViewCloseListener implements View.OnClickListener {
    final PictureViewActivity activity;

    PictureViewCloseListener(PictureViewActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
