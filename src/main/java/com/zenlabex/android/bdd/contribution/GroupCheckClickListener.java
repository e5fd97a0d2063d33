/*
 * Dialog button listener that runs the group check for the activity's groupId, whichever button
 * was pressed.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * ダイアログのボタンタップ時のリスナです。
 */
class GroupCheckClickListener implements DialogInterface.OnClickListener {

	/**
	 * このリスナを生成したActivityです。
	 */
	final GroupCheckActivity activity;

	/**
	 * {@link GroupCheckClickListener}クラスを生成します。
	 *
	 * @param activity このリスナを生成するActivity
	 */
	GroupCheckClickListener(GroupCheckActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onClick(DialogInterface dialog, int which) {
		// which is ignored, and groupId is read at click time rather than when the listener was
		// created.
		activity.checkGroup(activity.groupId);
	}
}
