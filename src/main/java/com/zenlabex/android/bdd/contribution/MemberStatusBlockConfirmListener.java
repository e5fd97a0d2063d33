/*
 * Dialog button handler that, whichever button is pressed, asks the activity's API client to
 * remove the status with the stored id in the activity's group, with MemberStatusCallback handling
 * the response.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class MemberStatusBlockConfirmListener implements DialogInterface.OnClickListener {
	final MemberStatusActivity activity;
	private final String memberId;

	MemberStatusBlockConfirmListener(MemberStatusActivity activity, String value) {
		this.activity = activity;
		this.memberId = value;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.apiClient.removeStatus(memberId, activity.groupId, new MemberStatusCallback(activity));
	}
}
