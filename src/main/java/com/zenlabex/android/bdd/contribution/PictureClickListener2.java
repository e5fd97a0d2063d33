/*
 * Opens the image viewer for the path the adapter stored as the tag of a partner's picture view.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class PictureClickListener2 implements View.OnClickListener {
	final DirectMessageAdapter adapter;
	
	PictureClickListener2(DirectMessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		adapter.activity.openImageView((String) v.getTag());
	}
}
