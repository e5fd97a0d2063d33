package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * Keeps the relative post times of the main list current.
 */
class RefreshTimer extends PeriodicTask {

	final MainActivity activity;

	ListView listView;

	public RefreshTimer(MainActivity activity, long period, boolean daemon, ListView listView) {
		super(period, daemon);
		this.activity = activity;
		this.listView = listView;
	}

	/**
	 * Rewrites only the date text of the visible rows, so the read and comment animations running
	 * on them are left alone. Child i maps to adapter position first visible + i.
	 */
	@Override
	protected void onTick() {
		int index = listView.getFirstVisiblePosition();
		int size = listView.getChildCount();
		for (int i = 0; i < size && index + i < activity.listAdapter.getCount(); i++) {
			View view = listView.getChildAt(i);
			if (view != null) {
				DocumentRecord item = activity.listAdapter.getItem(index + i);
				TextView dateTextView = (TextView) view.findViewById(R.id.date_text_view);
				if (dateTextView != null) {
					dateTextView.setText(ZonUtils.formatTimeAgo(item.getUpdatedAt()));
				}
			}
		}
	}
}
