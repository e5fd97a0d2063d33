/*
 * Background job, run on its own thread, that extracts the temporary stamp.tar into "stamp" and
 * reports to the owner's stampStatusHandler as it is when run executes.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.FileManager;

class StampTarWorker implements Runnable {

	final UpdateProgressCallback owner;

	StampTarWorker(UpdateProgressCallback owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		FileManager fileManager = new FileManager(this.owner.activity);
		String path = fileManager.getTempPath("stamp.tar");
		fileManager.extractZip(path, "stamp", this.owner.stampStatusHandler);
	}
}
