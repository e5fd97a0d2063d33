/*
 * Ends the group join screen by finishing its activity when the attached view is clicked.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class GroupJoinCloseListener implements View.OnClickListener {

	final GroupJoinActivity activity;

	GroupJoinCloseListener(GroupJoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// グループ参加フローを終了
		activity.finish();
	}
}
