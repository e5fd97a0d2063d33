/*
 * Reacts to group sync events for GroupListActivity. onSyncProgress closes the connect dialog,
 * shows dialog 0 when no groups came back or records group_registered otherwise, and may start the
 * status poller. onSyncComplete, while the connect dialog is still set, shows a retry prompt, and
 * dismissing it reloads the groups. onSyncItem keeps the adapter in step with one synced group: it
 * renames a known group in place, or rebuilds the whole list from DataManager when the id is new.
 * Setting connectDialog to null after handling stops later events from acting on it again.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

class GroupListCallback extends SyncListener {
    final GroupListActivity activity;

    GroupListCallback(GroupListActivity activity) {
        this.activity = activity;

    }


    @Override
    protected void onSyncProgress(int groupCount, boolean notifyListener) {
        if (activity.connectDialog != null) {
            // Zero groups shows dialog 0; any other count marks the user as registered, under the
            // same key GroupJoinCallback writes.
            if (groupCount == 0) {
                activity.showDialog(0);
            } else {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("group_registered", true);
                editor.commit();
            }
            activity.connectDialog.dismiss();
            activity.connectDialog = null;
        }
        // The poller can start even when no connect dialog was open, as long as notifyListener is
        // true.
        if (notifyListener && activity.statusPoller != null) {
            activity.statusPoller.start();
        }
    }

    @Override
    protected void onSyncComplete() {
        // A failure is reported only while the connect dialog is still set, that is, before
        // onSyncProgress has cleared it.
        if (activity.connectDialog != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.dialog_message_get_group_failure);
            builder.setPositiveButton(R.string.button_retry_connection, null);
            AlertDialog dialog = builder.show();
            // The retry button has no listener of its own; dismissing the dialog by any route
            // calls reloadGroups through GroupListDismissHandler.
            dialog.setOnDismissListener(new GroupListDismissHandler(this));
            activity.connectDialog.dismiss();
            activity.connectDialog = null;
        }
    }

    @Override
    protected void onSyncItem(String groupId, String groupName) {
        ZonLogger.logError("GroupListActivity", "onGroupCheckProgress:" + groupId + "," + groupName);
        boolean found = false;
        for (int i = 0; i < activity.groupAdapter.getCount(); i++) {
            UserAccount item = activity.groupAdapter.getItem(i);
            if (groupId.equals(item.getId())) {
                // A rename only updates the item and redraws; the list's structure stays the same.
                if (!groupName.equals(item.getName())) {
                    item.setName(groupName);
                    activity.groupAdapter.notifyDataSetChanged();
                    activity.listView.invalidateViews();
                }
                found = true;
                break;
            }
        }
        if (!found) {
            // 新規グループが追加された場合はリストを再作成する必要あり
            DataManager dataManager = new DataManager(activity);
            ArrayList<UserAccount> groups = dataManager.getGroups();
            // The empty footer entry is added only when at least one group exists, so an empty
            // result shows neither footer nor buttons.
            if (groups.size() > 0) {
                groups.add(new UserAccount());
            }
            activity.groupAdapter.clear();
            for (UserAccount group : groups) {
                activity.groupAdapter.add(group);
            }
            activity.groupAdapter.notifyDataSetChanged();
            activity.listView.setAdapter(activity.groupAdapter);
            activity.listView.invalidateViews();
        }
    }
}
