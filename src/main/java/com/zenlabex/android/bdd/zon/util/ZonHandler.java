package com.zenlabex.android.bdd.zon.util;

import android.os.Handler;

/**
 * Handler carrying a flag that marks it as stopped.
 */
public class ZonHandler extends Handler {

	/**
	 * Handler itself never reads this flag; users must check it.
	 */
	public boolean stopped = false;

}
