/*
 * Forwards each URL tapped inside a view to CommentActivity.confirmOpenBrowser instead of opening
 * it here.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.view.UrlClickListener;

class CommentStampListener implements UrlClickListener {
	final CommentActivity activity;

	CommentStampListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUrlClick(View view, String url) {
		activity.confirmOpenBrowser(url);
	}
}
