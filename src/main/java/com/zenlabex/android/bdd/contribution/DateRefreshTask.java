/*
 * Periodically rewrites the "time ago" labels of the message rows now on screen, so they stay
 * current without rebuilding the list. Each tick walks only the attached child views, maps each
 * back to its adapter item, and updates the date view that matches the row's layout.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * メッセージの投稿時刻は定期的に更新するタスクです。    
 */
class DateRefreshTask extends PeriodicTask {
	
	ListView listView;
	final DirectMessageActivity activity2;
	
	public DateRefreshTask(DirectMessageActivity activity, long delay, boolean forever, ListView listView) {
		super(delay, forever);
		activity2 = activity;
		this.listView = listView;
	}

	@Override
	protected void onTick() {
		int index = listView.getFirstVisiblePosition();
		int size = listView.getChildCount();
		for (int i = 0; i < size; i++) {
			View view = listView.getChildAt(i);
			if (view != null) {
				// Child i shows adapter position firstVisible + i; e.g. with first visible
				// position 12, child 3 is item 15.
				MemberProfile item = (MemberProfile) activity2.commentAdapter.getItem(index + i);
				// A null name marks the read-more button row, which has no date view.
				if (item.getName() != null) {
					TextView dateTextView;
					if (item.isAdmin()) {
						dateTextView = (TextView) view.findViewById(R.id.my_date_text_view);
					} else {
						dateTextView = (TextView) view.findViewById(R.id.date_text_view);
					}
					dateTextView.setText(ZonUtils.formatTimeAgo(item.getJoinedDate()));
				}
			}
		}
	}
	
}
