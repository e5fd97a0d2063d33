/*
 * Dialog button listener that opens the stored URL with an ACTION_VIEW intent, letting the system
 * choose an app to handle it.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener2 implements DialogInterface.OnClickListener {
    final InformationActivity activity;
    private final String url;

    OpenUrlClickListener2(InformationActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uri.parse accepts any string without throwing; when no installed app matches the intent,
        // startActivity throws ActivityNotFoundException, which is caught below.
        Uri uri = Uri.parse(this.url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            this.activity.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this URL; nothing to open.
        }
    }

}
