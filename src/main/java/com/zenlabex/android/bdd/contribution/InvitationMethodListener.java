package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * Invitation method chosen on the member list: 0 opens a mail, 1 an SMS, both filled from the
 * invitation templates for the shown group.
 */
class InvitationMethodListener implements DialogInterface.OnClickListener {

	final MemberListActivity activity;

	InvitationMethodListener(MemberListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedIndex) {
		switch (selectedIndex) {
		case 0:
			ShareOptionListener.openMail(activity, activity.groupId);
			break;
		case 1:
			ShareOptionListener.openSms(activity, activity.groupId);
			break;
		default:
			break;
		}
	}
}
