package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * Invitation method chosen on the member list: 0 opens a mail, 1 an SMS, both filled from the
 * invitation templates for the shown group.
 */
class InvitationMethodListener implements DialogInterface.OnClickListener {

	final MemberListActivity activity;

	InvitationMethodListener(MemberListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int selectedIndex) {
		switch (selectedIndex) {
		case 0:
			// メールを起動
			Uri mailUri = Uri.parse("mailto:");
			Intent mailIntent = new Intent(Intent.ACTION_VIEW, mailUri);
			mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String mailTitle = ZonUtils.getMailTitleTemplate(activity.getApplicationContext(), activity.groupId);
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
			String mailBody = ZonUtils.getMailBodyTemplate(activity.getApplicationContext(), activity.groupId);
			mailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
			activity.startActivity(mailIntent);
			break;
		case 1:
			// SMSを起動
			Uri smsUri = Uri.parse("smsto:");
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
			smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String smsBody = ZonUtils.getSmsBodyTemplate(activity.getApplicationContext(), activity.groupId);
			smsIntent.putExtra("sms_body", smsBody);
			activity.startActivity(smsIntent);
			break;
		default:
			break;
		}
	}
}
