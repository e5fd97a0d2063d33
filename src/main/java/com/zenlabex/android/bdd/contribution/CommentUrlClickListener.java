/*
 * Routes URL taps in a comment's ClickableTextView to the activity's confirmOpenBrowser, reaching
 * the activity through the adapter's field.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.view.UrlClickListener;

/**
 * Handle comment url click event
 *
 */
class CommentUrlClickListener implements UrlClickListener {
	final CommentListAdapter adapter;

	CommentUrlClickListener(CommentListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onUrlClick(View view, String url) {
		adapter.activity.confirmOpenBrowser(url);
	}
}
