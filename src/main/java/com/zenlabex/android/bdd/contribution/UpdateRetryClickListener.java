/*
 * Dialog click handler that calls UpdateActivity.downloadStatus to start the update over, ignoring
 * which button was pressed.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class UpdateRetryClickListener implements DialogInterface.OnClickListener {

	final UpdateActivity activity;

	UpdateRetryClickListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.downloadStatus();
	}

}
