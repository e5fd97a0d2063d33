package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Taps on the parts of a main list row: the profile icon shows the member's picture, the status
 * image opens the member's posts, the picture or audio button opens it, and the read marks open
 * the list of who read the post.
 */
class MainRowClickListener implements View.OnClickListener {
	final MainListAdapter adapter;
	private final int position;

	MainRowClickListener(MainListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.profile_image_view) {
			adapter.activity.showProfileDialog(position);
		} else if (id == R.id.status_image_view || id == R.id.status_gif_image_view) {
			adapter.activity.openMemberStatus(position);
		} else if (id == R.id.picture_image_button) {
			adapter.activity.openImage(position);
		} else if (id == R.id.relativeLayout3) {
			adapter.activity.openReadMemberList(position);
		}
	}
}
