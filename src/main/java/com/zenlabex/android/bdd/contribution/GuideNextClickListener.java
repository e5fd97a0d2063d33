/*
 * Advances the guide activity's page on each click and updates the button label for the page
 * reached. On the last page, a first-run guide records guide_shown and opens LoginActivity before
 * finishing; otherwise the guide only finishes.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

/**
 * アプリの説明ページの進むボタンをクリックした時のリスナー
 */
class GuideNextClickListener implements View.OnClickListener {
    final GuideActivity activity;
    private final Button button;

    /**
     * コンストラクタ
     */
    GuideNextClickListener(GuideActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }    

    @Override
    public void onClick(View v) {
        // currentPage is zero-based: with pageCount 4, index 3 is the last page, so a click there
        // leaves the guide.
        if (activity.currentPage == (activity.pageCount - 1)) {
            if (activity.isInitial) {
                // チュートリアル表示か設定画面か
                // 最後のページならログイン画面に遷移する
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                SharedPreferences.Editor ed = prefs.edit();
                ed.putBoolean("guide_shown", true); // ガイドを見せたというフラグを立てる
                ed.commit();
                Intent i = new Intent(activity, LoginActivity.class);
                activity.startActivity(i);
            }
            // アクティビティを削除する
            activity.finish();            
        } else {
            activity.currentPage ++;
            // The label is chosen for the page just reached. For example, moving from index 2 to 3
            // of 4 shows start on a first run and back otherwise.
            if (activity.currentPage == (activity.pageCount - 1)) {
                if (activity.isInitial) {
                    // 最後のページに来た場合、スタートボタンを用意する
                    button.setText(R.string.button_start); 
                } else {
                    button.setText(R.string.button_back); 
                }
            } else {
                button.setText(R.string.button_next); 
            }
            activity.showPage(activity.currentPage);   
        }
    }
}
