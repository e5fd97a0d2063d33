/*
 * Handles a long press on a row, and only the current user's rows react. A non-empty thumbnail
 * means the comment is still being sent: a toast says removal is unavailable and commentSync is
 * started if present. Otherwise the activity is asked to confirm deletion.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenlabex.android.bdd.zon.data.StatusRecord;

/**
 * Handle comment on long click event
 *
 */
class CommentLongClickListener implements AdapterView.OnItemLongClickListener {
	final CommentActivity activity;
	
	CommentLongClickListener(CommentActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
		StatusRecord comment = (StatusRecord) activity.commentAdapter.getItem(position);
		String commentOwner = comment.getOwner();
		String commentId = comment.getThumbnail();
		if (activity.userId.equals(commentOwner)) {
			if (commentId != null && commentId.length() > 0) {
				// Comment in sending data
				Toast.makeText(activity, R.string.dialog_message_remove_comment_unavailable, Toast.LENGTH_SHORT).show();
				if (activity.commentSync != null) {
					activity.commentSync.start();
				}
			} else {
				// Confirm deleting comment
				activity.confirmDeleteComment(comment);
			}
		}
        // Returns true for every row, including other users' rows, so no click follows the long
        // press.
        return true;
	}
}
