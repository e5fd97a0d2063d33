/*
 * Marks the owning callback as cancelled when its dialog is cancelled, by setting the owner's
 * cancelled flag.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

	class CancelFlagListener implements DialogInterface.OnCancelListener {
	final AnswerInputCallback owner;
	
	
	
	CancelFlagListener(AnswerInputCallback owner)
	{
		this.owner = owner;
	}
	

	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		owner.cancelled = true;
	}
}
