/*
 * Dialog cancel listener that sets the given MemberStatusCallback's cancelled flag, so that the
 * callback's onTransfer returns false afterwards.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class MemberStatusRequestCancelListener implements DialogInterface.OnCancelListener {
	final MemberStatusCallback callback;
	
	MemberStatusRequestCancelListener(MemberStatusCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		callback.cancelled = true;
	}
}
