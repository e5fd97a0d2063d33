/*
 * Works through two lists of pending items loaded from the local store, handing one item at a time
 * to a listener through a Handler created on the calling thread. start loads both lists and posts
 * the poll task after 1000 ms. The task reports the head item and records its key and value. The
 * listener must then call sendNextMessage or sendNextGroup, which updates that item in the store,
 * drops it, and posts the next poll 2000 ms later. stop nulls the lists, so a poll that is still
 * posted does nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.os.Handler;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.NoticeItem;
import com.zenlabex.android.bdd.zon.data.PendingMessage;

import java.util.ArrayList;

public class PendingQueue {
	private String deviceKey;
	private boolean running = false;
	ArrayList pendingMessages = null;
	ArrayList pendingGroups = null;
	private Activity context;
	private Handler handler = null;
	private final Runnable pollTask = new PendingQueueTask(this);
	PendingQueueListener listener;
	
	String currentKey;
	String currentValue;
	
	/**
	 * Clears running once both lists are empty, which allows a later start to reload the lists.
	 */
	private void scheduleNext() {
		if (pendingMessages.size() > 0 || pendingGroups.size() > 0) {
			if (handler == null) {
				handler = new Handler();
			}
			
			handler.postDelayed(pollTask, 2000);
		} else {
			running = false;
		}
	}
	
	public void stop() {
		running = false;
		pendingMessages = null;
		pendingGroups = null;
		
		if (handler != null) {
			handler.removeCallbacks(pollTask);
			handler = null;
		}
	}
	
	public void start(String deviceKey) {
		// A second start while polling is ignored, which keeps the current lists and the current
		// device key.
		if (running) {
			return;
		}
		
		this.deviceKey = deviceKey;
		
		DataManager manager = new DataManager(context);
    	pendingMessages = manager.getReadMembers(deviceKey, false);
    	pendingGroups = manager.getCommentMembersByState(deviceKey, NoticeItem.STATUS_ABSENT);
    	
    	// With nothing pending, running stays false and no poll is posted.
    	if (pendingMessages.size() > 0 || pendingGroups.size() > 0) {
    		running = true;
    		handler = new Handler();
    		handler.postDelayed(pollTask, 1000);
    	}
	}
	
	public void sendNextMessage() {
		// Requires a non-empty message list whose head is the item last reported; the stored
		// currentKey and currentValue, not fields of msg, identify the row to update.
		PendingMessage msg = (PendingMessage)pendingMessages.get(0);
    	
		DataManager manager = new DataManager(context);
		manager.updateCompanyReadMemberShown(deviceKey, currentKey, currentValue, msg.isCompanyUser());
		
		pendingMessages.remove(0);
		scheduleNext();
	}
	
	public void sendNextGroup() {
		DataManager manager = new DataManager(context);
		// Updates the group item with STATUS_OFF, using the key and value the task recorded, then
		// removes the head of the list.
		manager.updateReadMemberShown(deviceKey, currentKey, currentValue, null, NoticeItem.STATUS_OFF);
		
		pendingGroups.remove(0);
		scheduleNext();
	}
	
	public PendingQueue(Activity context, PendingQueueListener listener) {
		this.context = context;
		this.listener = listener;
	}
}
