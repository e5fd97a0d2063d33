/*
 * Loads more messages when the list stops scrolling with its last row visible, but only in display
 * mode 1 and only while no load is running; scroll movement itself is ignored.
 */
package com.zenlabex.android.bdd.contribution;

import android.widget.AbsListView;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;

class MessageScrollListener implements AbsListView.OnScrollListener {
    final MainActivity activity;

    MessageScrollListener(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * リスト表示時の最後尾の処理
     *
     * @param view リスト
     * @param scrollState スクロール状態
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (activity.displayMode == 1 && scrollState == SCROLL_STATE_IDLE) {
            // リスト最後尾への到達で追加読み込み
            int count = view.getCount();
            int lastPosition = view.getLastVisiblePosition();
            // For example, with 20 rows and row 19 visible when scrolling stops, row 19's URL is
            // passed to loadMore.
            if (lastPosition == count - 1 && !activity.loadingMore) {
                DocumentRecord item = (DocumentRecord)activity.listAdapter.getItem(lastPosition);
                activity.loadMore(item.getUrl());
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
