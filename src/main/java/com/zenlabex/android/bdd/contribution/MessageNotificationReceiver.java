/*
 * Calls refreshMessages on the member list when a broadcast of type "3" arrives while that
 * activity is resumed. Every broadcast is logged with its type and member_id, and other types
 * cause no refresh.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

class MessageNotificationReceiver extends BroadcastReceiver {
	final DirectMessageListActivity activity;
	
	MessageNotificationReceiver(DirectMessageListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		ZonLogger.logError("DirectMessageListActivity", "notification:" + type + "," + intent.getStringExtra("member_id"));
		if (activity.resumed && type.equals("3")) {
			activity.refreshMessages();
		}
    }
		
}
