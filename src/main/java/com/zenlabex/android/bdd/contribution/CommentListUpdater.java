/*
 * Applies sync results to the loaded list by matching the thumbnail, the id of a comment still
 * being sent. A delete removes the first matching row. A save sets that row's title to the
 * returned location and clears its thumbnail, which CommentLongClickListener then treats as a sent
 * comment. Both always notify the adapter and invalidate the list view.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.StatusRecord;

// Handle synchronization finish event
class CommentListUpdater implements CommentResultListener {
	final CommentActivity activity;
	CommentListUpdater(CommentActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCommentDeleted(String thumbnail) {
		// thumbnail must be non-null; only the first match is changed, and no match still triggers
		// a refresh.
		for (int i = 0; i < activity.commentAdapter.getCount(); i++) {
			StatusRecord item = (StatusRecord) activity.commentAdapter.getItem(i);
			if (thumbnail.equals(item.getThumbnail())) {
				activity.commentAdapter.remove(item);
				break;
			}
		}
		activity.commentAdapter.notifyDataSetChanged();
		activity.commentListView.invalidateViews();
	}
	
	@Override
	public void onCommentSaved(String thumbnail, String location) {
		for (int i = 0; i < activity.commentAdapter.getCount(); i++) {
			StatusRecord item = (StatusRecord) activity.commentAdapter.getItem(i);
			if (thumbnail.equals(item.getThumbnail())) {
				item.setTitle(location);
				// With the thumbnail cleared, the row stops matching later results and becomes
				// deletable.
				item.setThumbnail(null);
				break;
			}
		}
		activity.commentAdapter.notifyDataSetChanged();
		activity.commentListView.invalidateViews();
	}
}
