package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Send button; checks the entered id and asks for its secret question.
 */
class QuestionRequestClickListener implements View.OnClickListener {
    final QuestionRequestActivity activity;

    QuestionRequestClickListener(QuestionRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submitEnteredId();
    }
}
