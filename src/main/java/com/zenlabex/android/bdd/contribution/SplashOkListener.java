/*
 * When a splash dialog button is pressed, passes the stored message string to openUrl and closes
 * the splash activity, whichever button was used.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class SplashOkListener implements DialogInterface.OnClickListener {

	final SplashActivity activity;

	
	
	private final String message;
	
	
	
	SplashOkListener(SplashActivity activity,  String message)
	{
		this.activity = activity;
		this.message = message;
	}
	

	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.openUrl(message);
		activity.finish();
	}
}
