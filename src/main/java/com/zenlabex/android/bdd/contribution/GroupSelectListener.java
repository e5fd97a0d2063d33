/*
 * Callback receiving the dialog and the id of the group picked in it.
 */
package com.zenlabex.android.bdd.contribution;

public interface GroupSelectListener {
    public void onGroupSelected(GroupSelectDialog dialog, String groupId);
}
