/*
 * Calls finish on the activity directly and sets no result of its own, so nothing is sent or
 * stored on this tap.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Title icon; closes the screen without a request.
 */
class QuestionRequestCancelListener implements View.OnClickListener {
    final QuestionRequestActivity activity;

    QuestionRequestCancelListener(QuestionRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
