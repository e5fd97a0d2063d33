/*
 * Closes the group detail screen by finishing its activity on a click of the attached view.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupDetailCloseListener implements View.OnClickListener {
	final GroupDetailActivity activity;

	GroupDetailCloseListener(GroupDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
