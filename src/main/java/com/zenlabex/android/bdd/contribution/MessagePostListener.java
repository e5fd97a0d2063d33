package com.zenlabex.android.bdd.contribution;

/**
 * DM送信処理完了時のリスナです。
 */
public interface MessagePostListener {

	/**
	 * メッセージ送信が完了したときに呼び出されます。
	 * 
	 * @param messageId 完了したメッセージID
	 */
	void onMessagePosted(String messageId);

	/**
	 * メッセージ送信が失敗したときに呼び出されます。
	 * 
	 * @param uniqueCode     失敗したユニークコード
	 * @param targetMemberId メッセージを送ろうとした相手のメンバーID
	 */
	void onMessagePostFailed(String uniqueCode,
			String targetMemberId);
}
