/*
 * One poll step for PendingQueue. After stop has nulled the lists, it returns at once. Otherwise
 * it reports the first pending message, or the first pending group only when no messages remain,
 * and stores that item's key and value on the queue before calling the listener.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.NoticeItem;
import com.zenlabex.android.bdd.zon.data.PendingMessage;

class PendingQueueTask implements Runnable {
	final PendingQueue queue;
	
	PendingQueueTask(PendingQueue queue) {
		this.queue = queue;
	}
	
	@Override
	public void run() {
		if (queue.pendingMessages == null || queue.pendingGroups == null) {
			return;
		}
		
		if (queue.pendingMessages.size() > 0) {
			PendingMessage msg = (PendingMessage)queue.pendingMessages.get(0);
			if (msg != null) {
				queue.currentKey = msg.getParentId();
				queue.currentValue = msg.getMemberId();
				queue.listener.onItem(queue, msg.getParentId(), msg.getMemberId());
			}
		} else if (queue.pendingGroups.size() > 0) {
			NoticeItem cma = (NoticeItem)queue.pendingGroups.get(0);
	    	if (cma != null) {
	    		queue.currentKey = cma.getBody();
	    		queue.currentValue = cma.getAuthor();
	    		queue.listener.onItemWithDate(queue, cma.getBody(), cma.getAuthor(), cma.getDate());
	    	}
		}
	}
}
