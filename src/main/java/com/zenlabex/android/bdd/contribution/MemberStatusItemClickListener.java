/*
 * Opens the comments of the tapped status row through the activity, except that a tap on position
 * 20 does nothing at all.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class MemberStatusItemClickListener implements AdapterView.OnItemClickListener {
	final MemberStatusActivity activity;

	MemberStatusItemClickListener(MemberStatusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (position == 20) {
			return;
		}
		
		activity.openComments(position);
	}
}
