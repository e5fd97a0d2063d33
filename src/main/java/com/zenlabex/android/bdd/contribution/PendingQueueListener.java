/*
 * Callbacks for PendingQueue items; both do nothing by default, so a subclass overrides only the
 * ones it handles.
 */
package com.zenlabex.android.bdd.contribution;

import java.util.Date;

public abstract class PendingQueueListener {
	protected void onItem(PendingQueue queue, String key, String value){}
	protected void onItemWithDate(PendingQueue queue, String key, String value, Date date){}
}
