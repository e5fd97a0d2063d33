/*
 * When the splash dialog is cancelled, passes the stored message string to openUrl and closes the
 * splash activity, the same result as SplashOkListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener {
	
	final SplashActivity activity;

	
	
	private final String message;

	
	
	SplashCancelListener(SplashActivity activity, String message)
	{
		this.activity = activity;
		this.message = message;
	}
	

	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.openUrl(message);
		activity.finish();
	}

}
