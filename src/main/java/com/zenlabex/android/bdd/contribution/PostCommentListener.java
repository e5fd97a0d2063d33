package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.StatusRecord;

import java.util.ArrayList;

//Post comment on error listener
class PostCommentListener implements DialogInterface.OnClickListener {
	final CommentActivity activity;
	private final String text;
	private final DataManager api;
	private final String errorMessage;
	
	PostCommentListener(CommentActivity activity, String text, DataManager api, String errorMessage) {
		this.activity = activity;
		this.text = text;
		this.api = api;
		this.errorMessage = errorMessage;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text passed in is used as the temporary comment's key; if it is null or empty, the
		// comment was sent, so the last argument (its comment id) is removed on the server.
		String keyId = text;
		if (keyId != null && keyId.length() > 0) {
			// Delete temporary comment
			api.deleteTemporaryComment(keyId);
			
			// Comments are read again after the delete so the stored count and the list match what
			// remains; company users read through a separate call.
			ArrayList<StatusRecord> comments;
			if (activity.companyUser) {
				comments = api.getCompanyComments(activity.groupId, activity.parentId);
			} else {
				comments = api.getComments(activity.groupId, activity.parentId);
			}
			
			// Update the number of comments
			api.updateCommentCount(activity.parentId, comments.size());
			
			Intent intent = new Intent();
			// The caller receives the parent id and the recalculated count together with
			// RESULT_OK.
			intent.putExtra("parent_id", activity.parentId);
			intent.putExtra("num_of_comments", comments.size());
			activity.setResult(Activity.RESULT_OK, intent);
			
			// Update comment list
			activity.showComments(comments);
		} else {
			activity.removeComment(errorMessage);
		}
	}
}
