/*
 * Finishes the owning HelpActivity on each click; no other state is touched.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * ヘルプ画面を閉じるボタンのリスナー
 */
class HelpCloseClickListener implements View.OnClickListener {
    final HelpActivity activity;

    /**
     * コンストラクタ
     */
    HelpCloseClickListener(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
