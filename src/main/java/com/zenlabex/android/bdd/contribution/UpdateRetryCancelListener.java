/*
 * Cancelling the dialog also starts again with UpdateActivity.downloadStatus instead of closing
 * the screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class UpdateRetryCancelListener implements DialogInterface.OnCancelListener {

	final UpdateActivity activity;

	UpdateRetryCancelListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.downloadStatus();
	}
}
