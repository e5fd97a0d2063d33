/*
 * Sets the owning audio request handler's cancelled flag when the progress dialog is cancelled, so
 * its next transfer check returns false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class AudioViewCancelListener implements DialogInterface.OnCancelListener {

	final AudioViewRequestHandler owner;
	
	AudioViewCancelListener(AudioViewRequestHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		owner.cancelled = true;
	}

}
