package com.zenlabex.android.bdd.contribution;

import android.widget.ListView;

/**
 * リスト更新タイマー。
 */
class ListRefreshTimer extends PeriodicTask {

    /**
     * このオブジェクトを所有するアクティビティ。
     */
    final CommentActivity activity;

    /**
     * リスト。
     */
    ListView listView;

    /**
     * コンストラクタ。
     *
     * @param activity コメントアクティビティ
     * @param period   表示を更新する間隔
     * @param daemon   デーモンとして動作させる場合 <code>true</code>
     * @param listView リスト
     */
    public ListRefreshTimer(CommentActivity activity, long period, boolean daemon,
                            ListView listView) {
        super(period, daemon);
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTick() {
        // Redraws the visible rows each period so they show current state. The adapter data itself
        // is not reloaded.
        listView.invalidateViews();
    }
}
