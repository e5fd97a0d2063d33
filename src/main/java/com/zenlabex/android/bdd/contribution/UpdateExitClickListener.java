/*
 * Dialog button handler that finishes UpdateActivity, whichever button index it receives.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class UpdateExitClickListener implements DialogInterface.OnClickListener {

	final UpdateActivity activity;

	UpdateExitClickListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
