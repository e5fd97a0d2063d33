/*
 * When a result arrives for a picture tag, it calls deleteCommentPictures for that tag. It redraws
 * the list only if some row has that tag, so getView re-checks whether the file now exists.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.StatusRecord;

// Refresh the comment list when the item with the given tag is shown
class CommentUpdateCallback extends StringPairCallback {
	final CommentActivity activity;
	CommentUpdateCallback(CommentActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onResult(String tag, String location) {
		activity.deleteCommentPictures(tag);
		for (int i = 0; i < activity.commentAdapter.getCount(); i++) {
			StatusRecord item = (StatusRecord) activity.commentAdapter.getItem(i);
			// tag must be non-null; the location argument is not used.
			if (tag.equals(item.getTag())) {
				activity.commentAdapter.notifyDataSetChanged();
				activity.commentListView.invalidateViews();
				break;
			}
		}
	}
}
