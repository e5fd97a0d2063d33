/*
 * Dialog button handler that opens the stored URL in whichever installed app handles ACTION_VIEW
 * for it.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	final CommentActivity activity;
	private final String url;

	OpenUrlClickListener(CommentActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Wrapped so that a URL with no matching viewer app leaves the activity running instead of
		// crashing it.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installed app handles this URL; nothing to open.
		}
	}

};
