/*
 * Closes the comment screen on any click by finishing the CommentActivity it was built with.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final CommentActivity activity;

	CloseClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
