/*
 * Empty hooks that the checker and its handlers call at each step of the status and stamp check.
 * Subclasses override only the hooks they need, and each call site skips a null callback.
 */
package com.zenlabex.android.bdd.contribution;

import java.util.ArrayList;

public abstract class ImageCheckCallback
{
	protected void onStatusFinished()
	{
	}


	protected void onStatusDownloading(String newVersion)
	{
	}
	
	
	protected void onStatusUpdated(String newVersion, ArrayList imageIds)
	{
	}
	
	
	protected void onStampFinished()
	{
	}
	
	
	protected void onStampDownloading(String newVersion)
	{
	}
	
	
	protected void onStatusFailed()
	{
	}
	
	
	protected void onStampFailed()
	{
	}
}
