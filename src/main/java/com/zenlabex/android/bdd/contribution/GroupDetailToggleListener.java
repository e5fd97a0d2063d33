/*
 * Sends a click to saveChanges when the group detail activity is in edit mode, and to submitGroup
 * otherwise.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupDetailToggleListener implements View.OnClickListener {

	final GroupDetailActivity activity;

	GroupDetailToggleListener(GroupDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.editMode) {
			activity.saveChanges();
		} else {
			activity.submitGroup();
		}
	}
}
