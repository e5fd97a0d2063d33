package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Invite button of the member list: offers mail or SMS.
 */
class AddButtonListener implements View.OnClickListener {

	final MemberListActivity activity;

	AddButtonListener(MemberListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showInvitationDialog();
	}
}
