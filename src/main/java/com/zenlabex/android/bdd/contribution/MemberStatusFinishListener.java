/*
 * Click handler that finishes the member status activity, which closes the screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class MemberStatusFinishListener implements View.OnClickListener {
	final MemberStatusActivity activity;

	MemberStatusFinishListener(MemberStatusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
