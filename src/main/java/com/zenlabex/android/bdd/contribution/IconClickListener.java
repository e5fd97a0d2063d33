package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Title icon of the member list: closes the screen.
 */
class IconClickListener implements View.OnClickListener {

	final MemberListActivity activity;

	IconClickListener(MemberListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
