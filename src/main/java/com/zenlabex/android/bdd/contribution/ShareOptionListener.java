package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * 項目のシェアリスナ
 * 
 */
class ShareOptionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ShareOptionListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int selectedIndex) {
        switch (selectedIndex) {
            case 0:
                openMail(activity, activity.groupId);
                activity.skipNextRefresh = true;
                break;
            case 1:
                openSms(activity, activity.groupId);
                activity.skipNextRefresh = true;
                break;
            case 2:
                // LINEを起動
                Uri lineUri = Uri.parse("line://");
                // This intent carries no invitation text, unlike the mail and SMS options.
                Intent lineIntent = new Intent(Intent.ACTION_VIEW, lineUri);
                lineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(lineIntent);
                activity.skipNextRefresh = true;
                break;
            default:
                break;
        }
    }

    /**
     * Opens a mail filled from the group's invitation templates; the member list's invitation
     * uses it too.
     */
    static void openMail(Activity activity, String groupId) {
        // メールを起動
        Uri mailUri = Uri.parse("mailto:");
        // ACTION_VIEW on a bare mailto: URI leaves the recipient empty; the subject and body are
        // passed in EXTRA_SUBJECT and EXTRA_TEXT.
        Intent mailIntent = new Intent(Intent.ACTION_VIEW, mailUri);
        mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mailTitle = ZonUtils.getMailTitleTemplate(activity.getApplicationContext(), groupId);
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
        String mailBody = ZonUtils.getMailBodyTemplate(activity.getApplicationContext(), groupId);
        mailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
        activity.startActivity(mailIntent);
    }

    /**
     * Opens an SMS filled from the group's invitation template.
     */
    static void openSms(Activity activity, String groupId) {
        // SMSを起動
        Uri smsUri = Uri.parse("smsto:");
        // ACTION_SENDTO with a bare smsto: URI leaves the recipient empty; the text is passed in
        // the sms_body extra rather than EXTRA_TEXT.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String smsBody = ZonUtils.getSmsBodyTemplate(activity.getApplicationContext(), groupId);
        smsIntent.putExtra("sms_body", smsBody);
        activity.startActivity(smsIntent);
    }
}
