/*
 * Opens the image viewer with the path the adapter stored as the tag on an own-message picture
 * view.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class PictureTagClickListener implements View.OnClickListener {
	final DirectMessageAdapter adapter;
	
	PictureTagClickListener(DirectMessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		adapter.activity.openImageView((String) v.getTag());
	}
}
