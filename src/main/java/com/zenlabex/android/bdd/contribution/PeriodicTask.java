/*
 * Schedules a RefreshTask on a java.util.Timer at a fixed rate between start and stop, with
 * subclasses supplying onTick. The Handler field is bound to the Looper of the thread that
 * constructs the object.
 */
package com.zenlabex.android.bdd.contribution;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PeriodicTask {
	private boolean idle = true;
	Handler handler = new Handler();
	private Timer timer;
	private TimerTask timerTask;
	private long periodMillis;
	private boolean daemon;

	public PeriodicTask(long periodMillis, boolean daemon) {
		this.periodMillis = periodMillis;
		this.daemon = daemon;
	}

	public void start() {
		// idle stops a second start from scheduling a second timer; the first run comes one full
		// period after start, not immediately.
		if (idle) {
			timerTask = new RefreshTask(this);
			timer = new Timer(daemon);
			timer.scheduleAtFixedRate(timerTask, periodMillis, periodMillis);
			idle = false;
		}
	}

	public void stop() {
		if (timer != null && timerTask != null) {
			// A cancelled Timer cannot be reused, which is why start always builds a fresh Timer
			// and task.
			timer.cancel();
			timer = null;
			idle = true;
		}
	}

	protected void onStart() {
	}

	protected abstract void onTick();

	protected void onStop() {
	}
}
