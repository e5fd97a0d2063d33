package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

/**
 * Member list row tap: opens the member's statuses, or in edit mode asks to withdraw the member.
 */
class MemberListItemClickListener implements AdapterView.OnItemClickListener {

	final MemberListActivity activity;

	MemberListItemClickListener(MemberListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.handleMemberClick(position);
	}
}
