package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;

/**
 * OK of the withdraw confirmation: asks the server to remove the member from the group.
 */
class WithdrawConfirmListener implements DialogInterface.OnClickListener {

	final MemberListActivity activity;
	private final DocumentRecord record;

	WithdrawConfirmListener(MemberListActivity activity, DocumentRecord record) {
		this.activity = activity;
		this.record = record;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The record key is the member id.
		activity.withdrawMember(record.getKey());
	}
}
