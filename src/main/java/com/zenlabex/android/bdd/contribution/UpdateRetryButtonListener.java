/*
 * Dialog button handler that starts again with UpdateActivity.downloadStatus, whatever button
 * index is passed.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class UpdateRetryButtonListener implements DialogInterface.OnClickListener {

	final UpdateActivity activity;

	UpdateRetryButtonListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloadStatus();
	}
}
