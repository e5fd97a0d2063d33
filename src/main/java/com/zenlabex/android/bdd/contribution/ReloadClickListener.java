/*
 * A click opens the stamp dialog through the activity's showStampDialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

// Open pick stamp dialog
class ReloadClickListener implements View.OnClickListener {
	final CommentActivity activity;

	ReloadClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showStampDialog();
	}
}
