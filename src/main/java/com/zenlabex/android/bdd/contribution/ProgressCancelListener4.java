/*
 * When the user cancels the progress dialog, sets cancelled so UpdateProgressCallback.onTransfer
 * returns false, and sets stopped on whichever extraction handlers still exist.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ProgressCancelListener4 implements DialogInterface.OnCancelListener {

	final UpdateProgressCallback owner;

	ProgressCancelListener4(UpdateProgressCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.owner.cancelled = true;
		if (this.owner.imageStatusHandler != null) {
			this.owner.imageStatusHandler.stopped = true;
		}
		if (this.owner.stampStatusHandler != null) {
			this.owner.stampStatusHandler.stopped = true;
		}
	}
}
