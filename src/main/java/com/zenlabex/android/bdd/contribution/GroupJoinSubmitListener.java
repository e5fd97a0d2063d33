/*
 * Passes a click on the attached view to submitJoin on the group join activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupJoinSubmitListener implements View.OnClickListener {

	final GroupJoinActivity activity;

	GroupJoinSubmitListener(GroupJoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitJoin();
	}
}
