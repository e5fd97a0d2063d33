/*
 * Background job, run on its own thread, that extracts the temporary status.tar into "status" and
 * reports to the owner's imageStatusHandler.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.FileManager;

class StatusTarWorker implements Runnable {

	final UpdateProgressCallback owner;

	StatusTarWorker(UpdateProgressCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		FileManager fileManager = new FileManager(this.owner.activity);
		String path = fileManager.getTempPath("status.tar");
		fileManager.extractZip(path, "status", this.owner.imageStatusHandler);
	}
}
