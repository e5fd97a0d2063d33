/*
 * Dialog button handler that checks the given checkbox at click time. If it is ticked, it commits
 * group_list_no_confirm as true to the given preferences. An unticked box writes nothing, so a
 * true value saved earlier is never cleared here.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class GroupListNoConfirmClickListener implements DialogInterface.OnClickListener {
    final GroupListActivity activity;
    private final CheckBox checkBox;
    private final SharedPreferences preferences;

    GroupListNoConfirmClickListener(GroupListActivity activity, CheckBox checkBox, SharedPreferences preferences) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (checkBox.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("group_list_no_confirm", true);
            editor.commit();
        }
    }
}
