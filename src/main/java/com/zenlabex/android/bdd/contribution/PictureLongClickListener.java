/*
 * On a long press of an own picture message, asks the activity for the remove dialog for the item
 * captured at bind time; returning true consumes the event, so no click follows.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.data.MemberProfile;

class PictureLongClickListener implements View.OnLongClickListener {
	final DirectMessageAdapter adapter;
	private final MemberProfile item;
	
	PictureLongClickListener(DirectMessageAdapter adapter, MemberProfile item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public boolean onLongClick(View v) {
		adapter.activity.showRemoveMessageDialog(item);
		return true;
	}
}
