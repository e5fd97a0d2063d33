/*
 * Runs on a background thread to unpack the downloaded status.tar into the status directory. It
 * passes listener.statusRequest, which CheckResponseListener sets to a StatusExtractHandler before
 * starting this thread.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.FileManager;

class StatusTarRunnable implements Runnable {
	
	final CheckResponseListener listener;
	
	
	
	StatusTarRunnable(CheckResponseListener listener)
	{
		this.listener = listener;
	}
	

	
	@Override
	public void run()
	{
		FileManager fileManager = new FileManager(listener.checker.context);
		String tarPath = fileManager.getTempPath("status.tar");
		fileManager.extractZip(tarPath, "status", listener.statusRequest);
	}
	
}
