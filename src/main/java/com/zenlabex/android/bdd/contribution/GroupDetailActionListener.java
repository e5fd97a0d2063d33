/*
 * Clears the picture on the group detail screen when the attached view is clicked.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupDetailActionListener implements View.OnClickListener {

	final GroupDetailActivity activity;

	GroupDetailActionListener(GroupDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearPicture();
	}
}
