/*
 * Opens HelpActivity on top of the guide activity each time the button is clicked, leaving the
 * guide in place.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

/**
 * アプリの説明ページでヘルプ画面を開くボタンをクリックした時のリスナー
 */
class GuideHelpClickListener implements View.OnClickListener {
    final GuideActivity activity;

    /**
     * コンストラクタ
     */
    GuideHelpClickListener(GuideActivity activity) {
        this.activity = activity;
    }    

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);
    }
}
