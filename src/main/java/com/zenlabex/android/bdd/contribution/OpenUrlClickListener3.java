/*
 * Dialog button handler that opens the bound URL through a view intent started from the direct
 * message screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener3 implements DialogInterface.OnClickListener {
    final DirectMessageActivity activity;

    /**
     * URL
     */
    private final String url;

    /**
     * コンストラクタ
     *
     * @param url URL
     */
    OpenUrlClickListener3(DirectMessageActivity directMessageActivity, String url) {
        this.activity = directMessageActivity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Uri.parse does not validate its input, so even a malformed string yields an intent, and
        // the activity lookup decides whether anything opens.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this URL; nothing to open.
        }
    }
}
