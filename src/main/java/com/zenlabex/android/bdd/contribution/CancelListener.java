package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * Cancelling the main screen's progress dialog clears the activity's loading flag, which
 * GroupRequestHandler.onTransfer then reports, so the request is dropped.
 */
class CancelListener implements DialogInterface.OnCancelListener {
	final GroupRequestHandler handler;

	CancelListener(GroupRequestHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		handler.activity.loading = false;
	}
}
