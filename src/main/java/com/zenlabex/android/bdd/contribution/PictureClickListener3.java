/*
 * Click handler for a status row's media button that asks the adapter's activity to open the media
 * at the row position captured when the view was bound.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class PictureClickListener3 implements View.OnClickListener {
	final MemberStatusAdapter adapter;
	private final int position;

	PictureClickListener3(MemberStatusAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.openStatusMedia(position);
	}
}
