/*
 * Background job that extracts the temporary stamp.tar into "stamp" and reports to
 * host.stampRequest, taking its context from host.checker.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.FileManager;

class StampTarTask implements Runnable {
	
	final CheckResponseListener host;
	
	StampTarTask(CheckResponseListener host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		FileManager fileManager = new FileManager(this.host.checker.context);
		String path = fileManager.getTempPath("stamp.tar");
		fileManager.extractZip(path, "stamp", this.host.stampRequest);
	}
}
