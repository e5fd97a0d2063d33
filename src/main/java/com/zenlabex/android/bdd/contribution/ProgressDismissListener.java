/*
 * When the progress dialog is dismissed, drops the owner's references to both extraction handlers,
 * so a later cancel no longer reaches them.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ProgressDismissListener implements DialogInterface.OnDismissListener {

	final UpdateProgressCallback owner;

	ProgressDismissListener(UpdateProgressCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.owner.imageStatusHandler != null) {
			this.owner.imageStatusHandler = null;
		}
		if (this.owner.stampStatusHandler != null) {
			this.owner.stampStatusHandler = null;
		}
	}

}
