package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenlabex.android.bdd.zon.data.MemberProfile;

class CommentLongClickListener2 implements AdapterView.OnItemLongClickListener {
    final DirectMessageActivity activity;

    CommentLongClickListener2(DirectMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        MemberProfile comment = (MemberProfile) activity.commentAdapter.getItem(i);

        String id = comment.getGreeting();
        // Only rows where isAdmin() is true react. An empty greeting allows removal, while a
        // non-empty one shows a toast and has the refresher send.
        if (comment.isAdmin()) {
            if (id == null || id.length() == 0) {
                activity.showRemoveMessageDialog(comment);
            } else {
                Toast.makeText(activity, R.string.dialog_message_remove_comment_unavailable, Toast.LENGTH_SHORT).show();
                if(activity.messageRefresher != null) activity.messageRefresher.send();
            }
        }
        // Always consumes the long press, so no item click follows it.
        return true;
    }

}
