/*
 * Forces a refresh: starts commentSync and the background download task, each only if present,
 * then calls reloadComments on the activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

// Force reload comment data
class RefreshClickListener implements View.OnClickListener {
	final CommentActivity activity;

	RefreshClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.commentSync != null) {
			activity.commentSync.start();
		}
		if (activity.backgroundTask != null) {
			activity.backgroundTask.startSync();
		}
		activity.reloadComments();
	}
}
