package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Change button; checks the question and answer and posts them.
 */
class QuestionAnswerChangeClickListener implements View.OnClickListener {
	final QuestionAnswerChangeActivity activity;

	QuestionAnswerChangeClickListener(QuestionAnswerChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.validateAndSubmit();
	}
}
