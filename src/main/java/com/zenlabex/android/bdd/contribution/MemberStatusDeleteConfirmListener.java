/*
 * Menu click handler for status actions: only the first entry (which == 0) acts, passing the
 * stored value to the activity's removal confirmation, and every other choice is ignored.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class MemberStatusDeleteConfirmListener implements DialogInterface.OnClickListener {
	final MemberStatusActivity activity;
	private final String value;

	MemberStatusDeleteConfirmListener(MemberStatusActivity activity, String value) {
		this.activity = activity;
		this.value = value;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			activity.confirmRemoveStatus(value); break;
		default: break;
		}
	}
}
