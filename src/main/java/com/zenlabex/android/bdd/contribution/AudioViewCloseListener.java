/*
 * Click handler that finishes the AudioViewActivity it was built with, whichever view it is
 * attached to.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class AudioViewCloseListener implements View.OnClickListener {
	
	final AudioViewActivity activity;
	
	AudioViewCloseListener(AudioViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
