/*
 * Marks the owning request callback as cancelled when its progress dialog is cancelled, so that
 * callback's onTransfer returns false for the rest of the request.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class GroupCheckProgressCancelListener implements DialogInterface.OnCancelListener {

	final GroupCheckRequestCallback callback;

	GroupCheckProgressCancelListener(GroupCheckRequestCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		callback.cancelled = true;
	}

}
