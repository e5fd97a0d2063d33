package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;

/**
 * メッセージの長押しのリスナー
 *
 */
class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    MessageItemLongClickListener(MainActivity activity) {
        this.activity = activity;
    }
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        DocumentRecord item = (DocumentRecord)activity.adapter.getItem(position);
        if (activity.memberId.equals(item.getKey())) {
            if (activity.viewMode == 1) {
                DataManager manager = new DataManager(activity);
                DocumentRecord member = manager.getMember(activity.memberId);
                if (item.getUrl().equals(member.getUrl())) {
                    activity.selectItem(position);
                } else {
                    activity.showMessageMenu(item.getUrl());
                }
            } else {
                activity.selectItem(position);
            }
        } else if (!item.getActive()) {
            activity.showItemMenu(position);
        }
        return true;
    }
}
