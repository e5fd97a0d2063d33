package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Edit button of the member list (owner only): switches edit mode on or off.
 */
class EditButtonListener implements View.OnClickListener {

	final MemberListActivity activity;

	EditButtonListener(MemberListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.toggleEditMode();
	}
}
