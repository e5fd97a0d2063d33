/*
 * Dialog button handler that opens its stored URL with an ACTION_VIEW intent started from the
 * read-member list activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ReadMemberListOpenUrlListener implements DialogInterface.OnClickListener {

    final ReadMemberListActivity activity;

    private final String url;

    ReadMemberListOpenUrlListener(ReadMemberListActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Uri.parse does not validate the string, so an unusable URL only shows up when no
        // activity resolves the intent.
        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles this URL; nothing to open.
        }
    }
}
