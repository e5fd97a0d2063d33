package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.UserAccount;

/**
 * OK on the "change group" confirmation: opens the group list to switch to the group the post
 * was made in.
 */
class ChangeGroupListener implements DialogInterface.OnClickListener {
	final GroupRequestHandler handler;
	private final UserAccount account;

	ChangeGroupListener(GroupRequestHandler handler, UserAccount account) {
		this.handler = handler;
		this.account = account;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.activity.openGroupList(account.getId());
	}
}
