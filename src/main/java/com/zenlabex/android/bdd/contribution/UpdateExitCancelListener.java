/*
 * Cancel handler for a dialog that finishes UpdateActivity, so backing out of the dialog ends the
 * update screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class UpdateExitCancelListener implements DialogInterface.OnCancelListener {

	final UpdateActivity activity;

	UpdateExitCancelListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
