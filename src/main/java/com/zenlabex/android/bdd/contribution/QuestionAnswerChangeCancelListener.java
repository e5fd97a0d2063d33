package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Title icon; closes the screen without a change.
 */
class QuestionAnswerChangeCancelListener implements View.OnClickListener {
	final QuestionAnswerChangeActivity activity;

	QuestionAnswerChangeCancelListener(QuestionAnswerChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.finish();
	}
}
