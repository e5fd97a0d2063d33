/*
 * Decides what a long press on a list row does, from who owns the row and the display mode: the
 * user's own rows open comments or a remove dialog, and other inactive rows open a contact menu.
 */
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
        DocumentRecord item = (DocumentRecord)activity.listAdapter.getItem(position);
        if (activity.userId.equals(item.getKey())) {
            if (activity.displayMode == 1) {
                DataManager manager = new DataManager(activity);
                DocumentRecord member = manager.getMember(activity.userId);
                // In mode 1, an own row with the same URL as the user's stored member record opens
                // comments; any other own row offers removal of that URL.
                if (item.getUrl().equals(member.getUrl())) {
                    activity.openComment(position);
                } else {
                    activity.showRemoveDialog(item.getUrl());
                }
            } else {
                activity.openComment(position);
            }
        } else if (!item.getActive()) {
            activity.showContactMenu(position);
        }
        // Returning true consumes the long press in every case, so no ordinary click follows, even
        // when nothing was done.
        return true;
    }
}
