/*
 * Marks the owning request callback as cancelled when its progress dialog is cancelled, so that
 * callback's onTransfer returns false for the rest of the request.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class GroupDetailProgressCancelListener implements DialogInterface.OnCancelListener {
	final GroupDetailRequestCallback callback;

	GroupDetailProgressCancelListener(GroupDetailRequestCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		callback.cancelled = true;
	}
}
