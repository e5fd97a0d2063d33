/*
 * A long press on the user's own picture asks the activity to confirm deleting the comment
 * captured at bind time, and consumes the event.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.data.StatusRecord;

/**
 * Handle picture long click event
 *
 */
class MyPictureLongClickListener implements View.OnLongClickListener {
	final CommentListAdapter adapter;
	private final StatusRecord comment;
	
	MyPictureLongClickListener(CommentListAdapter adapter, StatusRecord comment) {
		this.adapter = adapter;
		this.comment = comment;
	}
	@Override
	public boolean onLongClick(View v) {
		adapter.activity.confirmDeleteComment(comment);
        return true;
	}
}
