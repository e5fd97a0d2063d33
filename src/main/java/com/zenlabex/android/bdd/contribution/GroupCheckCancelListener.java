/*
 * Runs when the group check dialog is cancelled: it clears the stored referrer group id in the
 * default shared preferences, commits it synchronously, then finishes the owning activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class GroupCheckCancelListener implements DialogInterface.OnCancelListener {

	final GroupCheckActivity activity;

	GroupCheckCancelListener(GroupCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				activity.getApplicationContext()).edit();
		// Storing null removes the key, so later reads fall back to their default value.
		editor.putString("referrer_group_id", null);
		editor.commit();
		activity.finish();
	}
}
