package com.zenlabex.android.bdd.contribution;

/**
 * DM送信タスク完了時のリスナです。
 */
class PostCompleteListener implements MessagePostListener {

	/**
	 * このリスナを生成したActivityです。
	 */
	final DirectMessageListActivity activity;

	/**
	 * {@link PostCompleteListener}クラスの新しいインスタンスを初期化します。
	 *
	 * @param activity このリスナを生成したActivity
	 */
	PostCompleteListener(DirectMessageListActivity activity) {
		this.activity = activity;
	}

	/**
	 * メッセージ送信が完了したときに呼び出されます。
	 *
	 * @param messageId 完了したメッセージID
	 */
	@Override public void onMessagePosted(String messageId) {
	}

	/**
	 * メッセージ送信が失敗したときに呼び出されます。
	 *
	 * @param uniqueCode     失敗したメッセージのユニークコード
	 * @param targetMemberId メッセージの送信先メンバーID
	 */
	@Override public void onMessagePostFailed(String uniqueCode,
			String targetMemberId) {
		// Only a failed post reloads the list, because the failure handling has deleted that
		// message and rewritten the member's last DM; a successful post changes nothing here.
		activity.refreshMessages();
	}
}
