/*
 * Opens the picture dialog with the file path that getView stored as the picture view's tag.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

// Open picture detail dialog
class MyPictureClickListener implements View.OnClickListener {
	final CommentListAdapter adapter;
	MyPictureClickListener(CommentListAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {
		adapter.activity.showPictureDialog((String) view.getTag());
	}
}
