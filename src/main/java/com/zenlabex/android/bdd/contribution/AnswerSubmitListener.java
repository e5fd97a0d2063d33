/*
 * Click handler that passes every click on its view to the answer input activity's submitAnswer
 * method.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class AnswerSubmitListener implements View.OnClickListener {
    final AnswerInputActivity activity;

    AnswerSubmitListener(AnswerInputActivity ctx) {
        activity = ctx;
    }

    @Override
    public void onClick(View view) {
        activity.submitAnswer();
    }
}
