/*
 * Opens the comment screen for the tapped list row by passing only its position to the main
 * activity; the row id and view are not used.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

/**
 * メッセージクリックのリスナー
 *
 */
class MessageItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;

    MessageItemClickListener(MainActivity activity) {
        this.activity = activity;
    }
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.activity.openComment(position);
    }
}
