/*
 * Opens AgreementActivity from the guide activity on each click; the guide stays open underneath,
 * since it is not finished here.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

/**
 * アプリの説明ページで規約画面を開くボタンをクリックした時のリスナー
 */
class GuideAgreementClickListener implements View.OnClickListener {
    final GuideActivity activity;

    /**
     * コンストラクタ
     */
    GuideAgreementClickListener(GuideActivity activity) {
        this.activity = activity;
    }    

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, AgreementActivity.class);
        activity.startActivity(intent);
    }
}
