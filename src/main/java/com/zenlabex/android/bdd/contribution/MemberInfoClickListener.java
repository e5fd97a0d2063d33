/*
 * Opens the member status screen for the member shown on the comment screen, passing the member's
 * id, name, group and profile image fields as intent extras.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;

class MemberInfoClickListener implements View.OnClickListener {
	final CommentActivity activity;

	MemberInfoClickListener(CommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Does nothing when fromMemberStatus is set, so a screen reached from member status never
		// pushes another status screen on top.
		if (!activity.fromMemberStatus) {
			DataManager manager = new DataManager(activity);
			// Looks up the member record by memberId through DataManager; the name and both
			// profile image extras below are filled from its fields.
			DocumentRecord member = manager.getMember(activity.memberId);
			Intent intent = new Intent(activity, MemberStatusActivity.class);
			intent.putExtra("member_id", activity.memberId);
			intent.putExtra("member_name", member.getValue());
			intent.putExtra("group_id", activity.groupId);
			intent.putExtra("profile_image_type", member.getCount());
			intent.putExtra("profile_image_id", member.getLabel());
			activity.startActivity(intent);
		}
	}
}
