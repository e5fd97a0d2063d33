/*
 * Cancel listener for the member list progress dialog that sets the owning callback's cancelled
 * flag, which that callback's onTransfer then reports.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class MemberListCancelListener implements DialogInterface.OnCancelListener {
	final MemberListCallback2 callback;
	
	MemberListCancelListener(MemberListCallback2 callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		callback.cancelled = true;
	}
}
