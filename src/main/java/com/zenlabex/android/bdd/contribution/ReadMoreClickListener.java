/*
 * Disables the read-more button against repeat taps, then asks the activity for older messages;
 * the response handler re-enables the button.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ReadMoreClickListener implements View.OnClickListener {
	
	final DirectMessageAdapter adapter;

	ReadMoreClickListener(DirectMessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		adapter.activity.loadOlderMessages();
	}
}
