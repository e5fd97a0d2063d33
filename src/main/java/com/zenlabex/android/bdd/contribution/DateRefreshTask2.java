/*
 * Periodic task that rewrites only the date label of the rows now on screen, so relative times
 * advance without rebuilding the list. The interval and run-now flag are handed to PeriodicTask,
 * which calls onTick on each run.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.TimelineItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * メッセージ一覧の日付表示を定期的に更新するためのタスクです。
 */
class DateRefreshTask2 extends PeriodicTask {

	/**
	 * このタスクを生成したActivityです。
	 */
	final DirectMessageListActivity activity;

	ListView listView;

	/**
	 * {@link DateRefreshTask2}クラスの新しいインスタンスを初期化します。
	 *
	 * @param activity   このタスクを生成したActivity
	 * @param intervalMs 処理を実行する間隔 (ミリ秒)
	 * @param listView   参照先の一覧
	 */
	public DateRefreshTask2(DirectMessageListActivity activity,
			long intervalMs,
			boolean runNow,
			ListView listView) {

		super(intervalMs, runNow);
		this.activity = activity;
		this.listView = listView;
	}

	/**
	 * 表示中の各行の日付表示を更新します。
	 */
	@Override protected void onTick() {
		// Child views hold only the visible rows, so child i maps to adapter position firstVisible
		// + i; with first visible position 5 and 3 children, positions 5, 6 and 7 are refreshed.
		int firstItemPosition = listView.getFirstVisiblePosition();
		int childCount = listView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View listItem = listView.getChildAt(i);
			if (listItem == null) {
				continue;
			}
			TimelineItem item = activity.adapter.getItem(
					firstItemPosition + i);
			TextView dateTextView = (TextView) listItem.findViewById(
					R.id.date_text_view);
			dateTextView.setText(
					ZonUtils.formatTimeAgo(item.getUpdated()));
		}
	}
}
