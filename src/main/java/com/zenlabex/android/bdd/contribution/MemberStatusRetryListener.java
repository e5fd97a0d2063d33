/*
 * Retry button handler for the status screen that resets the activity to page 1 and reloads its
 * statuses from the beginning.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class MemberStatusRetryListener implements DialogInterface.OnClickListener {
	final MemberStatusActivity activity;
	
	MemberStatusRetryListener(MemberStatusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.page = 1;
		activity.loadStatuses();
	}
}
