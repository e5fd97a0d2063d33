/*
 * Marks the response handler as dismissed when the progress dialog is cancelled, so its onTransfer
 * then returns false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final DirectMessageResponseHandler handler;
	
	ProgressCancelListener(DirectMessageResponseHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		handler.dismissed = true;
	}
}
