/*
 * Responds to a cancelled dialog by resetting the activity to page 1 and loading its statuses
 * again from the start.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class MemberStatusCancelListener implements DialogInterface.OnCancelListener {
	final MemberStatusActivity activity;

	MemberStatusCancelListener(MemberStatusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.page = 1;
		activity.loadStatuses();
	}
}
