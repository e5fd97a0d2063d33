/*
 * Long-press handler that shows the status removal menu only when the signed-in user id equals the
 * member id being shown and the row is not position 0.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class MemberStatusItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final MemberStatusActivity activity;

	MemberStatusItemLongClickListener(MemberStatusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		boolean ret = false;

		MemberStatusItem msi = (MemberStatusItem)activity.statusAdapter.getItem(position);
		// Returning false leaves the long press unconsumed; returning true marks it handled once
		// the menu is shown.
		if (position == 0 || !activity.userId.equals(activity.memberId)) {
			ret = false;
		} else {
			activity.showRemoveStatusMenu(msi.getParentId());
			ret = true;
		}
		
		return ret;
	}
}
