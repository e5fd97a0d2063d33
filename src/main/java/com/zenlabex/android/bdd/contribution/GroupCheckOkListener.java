/*
 * Runs on a click of any group check dialog button, since the button index is ignored: it clears
 * the stored referrer group id, commits it, then finishes the owning activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class GroupCheckOkListener implements DialogInterface.OnClickListener {

	final GroupCheckActivity activity;

	GroupCheckOkListener(GroupCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				activity.getApplicationContext()).edit();
		editor.putString("referrer_group_id", null);
		// commit writes synchronously, so the cleared id is stored before the activity finishes.
		editor.commit();
		activity.finish();
	}
}
