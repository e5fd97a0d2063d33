/*
 * Switches MainActivity to the group picked in GroupSelectDialog through openGroupList, but only
 * when the picked id differs from the current groupId; picking the group already shown does
 * nothing.
 */
package com.zenlabex.android.bdd.contribution;

/** グループ選択リスナー */
class GroupSelectionListener implements GroupSelectListener {
    final MainActivity activity;
    
    GroupSelectionListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onGroupSelected(GroupSelectDialog dialog,
            String selectedGroupId) {
        if (!selectedGroupId.equals(activity.groupId)) {
            activity.openGroupList(selectedGroupId);
        }
    }
}
