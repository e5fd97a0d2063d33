/*
 * Passes a click on the attached view to changeStatus on the group join activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupJoinNextListener implements View.OnClickListener {

	final GroupJoinActivity activity;

	GroupJoinNextListener(GroupJoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.changeStatus();
	}
}
