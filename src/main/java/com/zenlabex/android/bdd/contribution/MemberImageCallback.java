/*
 * Image transfer callbacks for MainActivity. onImageStart logs the id and redraws every visible
 * row of the main list. onImageEnd logs the id and refreshes the group image only when the id
 * equals the current groupId.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

/** メンバー画像・グループ画像ダウンロードコールバック */
class MemberImageCallback extends ImageTransferListener {
    final MainActivity activity;

    MemberImageCallback(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    protected void onImageStart(final String id) {
        // メンバー画像ダウンロード完了
        ZonLogger.logError("MainActivity", "onMemberImageDownloadComplete:" + id);
        activity.mainListView.invalidateViews();

    }

    @Override
    protected void onImageEnd(final String id) {
        // グループ画像ダウンロード完了
        ZonLogger.logError("MainActivity", "onGroupImageDownloadComplete:" + id);

        // 表示中のグループであれば更新
        if (activity.groupId.equals(id)) {
            activity.updateGroupImage();
        }
    }
}
