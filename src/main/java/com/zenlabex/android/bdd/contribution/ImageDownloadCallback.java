/*
 * Image transfer listener for the direct message list: a member event redraws the visible rows so
 * they can show the new image, while a group event is only logged.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * イメージ更新のダウンロード処理のリスナです。
 */
class ImageDownloadCallback extends ImageTransferListener {

	/**
	 * このリスナを生成したActivityです。
	 */
	final DirectMessageListActivity activity;

	/**
	 * {@link ImageDownloadCallback}クラスの新しいインスタンスを初期化します。
	 *
	 * @param activity このリスナを生成したActivity
	 */
	ImageDownloadCallback(DirectMessageListActivity activity) {
		this.activity = activity;
	}

	/**
	 * メンバー画像のダウンロードが完了した際に呼び出されます。
	 *
	 * @param memberId ダウンロードした画像に対応するメンバーID
	 */
	@Override
	protected void onImageStart(String memberId) {
		ZonLogger.logError(
				"DirectMessageListActivity",
				"onMemberImageDownloadComplete:" + memberId);
		// invalidateViews rebuilds and redraws every visible row, which calls the adapter's
		// getView again and so reapplies setProfileImage.
		activity.messageListView.invalidateViews();
	}

	/**
	 * グループ画像のダウンロードが完了した際に呼び出されます。
	 *
	 * @param groupId ダウンロードした画像に対応するグループID
	 */
	@Override
	protected void onImageEnd(String groupId) {
		ZonLogger.logError(
				"DirectMessageListActivity",
				"onGroupImageDownloadComplete:" + groupId);
	}
}
