/*
 * Opens the picture dialog for another user's picture, using the file path getView stored as the
 * view tag.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

// Show picture detail dialog
class PictureClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	PictureClickListener(CommentListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View view) {
		adapter.activity.showPictureDialog((String) view.getTag());
	}
}
