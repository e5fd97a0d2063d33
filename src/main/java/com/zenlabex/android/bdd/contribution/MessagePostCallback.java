/*
 * Processes each post-DM response in DirectMessagePoster's chain. A success writes the server's
 * message id and update date onto the local message matched by unique code and notifies the
 * listener. A server error shows a dialog, deletes the failed message and rebuilds the target
 * member's summary. Both outcomes then call sendPendingPost to continue, while other failures end
 * the chain by clearing sending.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * コンタクトメッセージ送信処理のリスナです。
 * コンタクト一覧のメッセージを送信した際に未送信のコンタクトメッセージが
 * 存在すれば未送信のコンタクトメッセージを送信します。
 *
 * @see DataManager#updateDirectMessageMemberInfo(String, String, String, int, String, boolean)
 */
class MessagePostCallback extends RequestInterceptor {

	/**
	 * このリスナを生成したクラスです。
	 */
	final DirectMessagePoster sender;

	/**
	 * {@link MessagePostCallback}クラスの新しいインスタンスを初期化します。
	 *
	 * @param sender このリスナを生成したクラス
	 */
	MessagePostCallback(DirectMessagePoster sender) {
		super();
		this.sender = sender;
	}

	/**
	 * HTTPリクエストを生成した直後に呼び出されます。
	 *
	 * @param request 生成されたリクエスト
	 */
	@Override protected void onRequest(ZonRequest request) {
		// Sets sending for each request in the chain, including those started from sendPendingPost
		// after a response.
		sender.sending = true;
	}

	/**
	 * HTTPレスポンスを受信したときに呼び出されます。
	 *
	 * @param response 受信したレスポンス
	 * @param request  HTTPリクエスト
	 */
	@Override protected void onResponse(ZonRequest request,
			ZonResponse response) {
		// Code 700 opens the update-required screen and 19 opens login; each finishes the activity
		// and returns without clearing sending or posting further messages.
		if (response.getErrorCode() == 700) {
			JSONObject json = response.getJson();
			String message = null;
			String updateUrl = null;
			try {
				message = json.optString("message", null);
				updateUrl = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(
					sender.context, message, updateUrl);
			sender.context.finishWithSuccess();
			return;
		} else if (response.getErrorCode() == 19) {
			SplashActivity.launchLogin(sender.context, true);
			sender.context.finishWithSuccess();
			return;
		}

		JSONObject json = response.getJson();
		if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_DM) {
			if (response.isCompleted()) {
				DataManager mng = new DataManager(sender.context);

				try {
					JSONObject data = json.getJSONObject("data");
					String contentId = null;
					if (!data.isNull("parent_id")) {
						contentId = data.getString("parent_id");
					}
					// Without parent_id the data object itself carries one message's fields; with
					// it, the fields come from each entry of the message array.
					if (contentId == null) {
						// DM投稿
						String updated = null;
						if (!data.isNull("update_date")) {
							updated = data.getString("update_date");
						}
						String messageId = null;
						if (!data.isNull("message_id")) {
							messageId = data.getString("message_id");
						}
						String uniqueCode = null;
						if (!data.isNull("unique_code")) {
							uniqueCode = data.getString("unique_code");
						}
						mng.updateDirectMessageById(
								uniqueCode,
								messageId,
								updated);
						if (sender.listener != null) {
							sender.listener.onMessagePosted(messageId);
						}
					} else {
						// DM返信
						JSONArray messages = data.getJSONArray("message");
						for (int i = 0; i < messages.length(); i++) {
							JSONObject message = messages.getJSONObject(i);
							String messageId = null;
							if (!message.isNull("message_id")) {
								messageId =
										message.getString("message_id");
							}
							String updated = null;
							if (!message.isNull("update_date")) {
								updated =
										message.getString("update_date");
							}
							String uniqueCode = null;
							if (!message.isNull("unique_code")) {
								uniqueCode =
										message.getString("unique_code");
							}
							mng.updateDirectMessageById(
									uniqueCode,
									messageId,
									updated);

							// Every entry is written locally, but the listener is told only about
							// the entry whose unique_code matches the one sent in the request.
							if (uniqueCode != null &&
								uniqueCode.equals(
										request.getParam("unique_code")))
							{
								if (sender.listener != null) {
									sender.listener.onMessagePosted(
											messageId);
								}
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Continues with the next pending message; false means none is left, so the chain
				// ends here.
				if (!sender.sendPendingPost()) {
					sender.sending = false;
				}
			} else {
				// Only a server-side error removes the message locally; connection, timeout and
				// HTTP failures just clear sending and leave stored messages untouched.
				if (response.getState() == ResponseState.ZON_ERROR) {
					// The dialog text is the failure string resource followed directly by the
					// server message, with no separator added.
					StringBuilder msg = new StringBuilder(
							sender.context.getString(
									R.string.dialog_message_post_message_failure))
							.append(response.getMessage());

					AlertDialog.Builder builder = new AlertDialog.Builder(
							sender.context);
					builder.setTitle(R.string.dialog_title_error);
					builder.setMessage(msg.toString());
					builder.setPositiveButton(
							android.R.string.ok, null);
					builder.show();

					String uniqueCode =
							request.getParam("unique_code");
					String targetMemberId =
							request.getParam("target_member_id");

					DataManager mng = new DataManager(sender.context);

					mng.deleteMessageByUniqueCode(uniqueCode);

					// The member's summary is rebuilt from the record getLastMessage returns for
					// the target member; when it returns null the summary is left as is.
					MemberProfile record = mng.getLastMessage(
							targetMemberId);
					if (record != null) {
						int type;
						// An avatar other than null, "0" or "-1" gives type 0, otherwise such a
						// status gives type 2, otherwise type 1; for example avatar "0" with
						// status "5" yields 2, and both "-1" yields 1.
						if (record.getAvatar() != null &&
								!record.getAvatar().equals("0") &&
								!record.getAvatar().equals("-1")) {
							type = 0;
						} else if (record.getStatus() != null &&
								!record.getStatus().equals("0") &&
								!record.getStatus().equals("-1")) {
							type = 2;
						} else {
							type = 1;
						}
						mng.updateDirectMessageMemberInfo(
								record.getEmail(),
								record.getId(),
								record.getName(),
								type,
								ZonUtils.formatDate(
										record.getJoinedDate()),
								record.isAdmin());
					}

					if (sender.listener != null) {
						sender.listener.onMessagePostFailed(
								uniqueCode,
								targetMemberId);
					}
					// The chain continues after a server error just as it does after a success.
					if (!sender.sendPendingPost()) {
						sender.sending = false;
					}
				} else {
					sender.sending = false;
				}
			}
		}
	}


	/**
	 * 通信を始める前に呼び出されます。
	 *
	 * @param info 通信情報
	 * @return 通信を開始できる場合はtrue、そうでない場合false
	 */
	@Override protected boolean onTransfer(TransferInfo info) {
		// Returns false after cancel, so chained posts are refused before they start; send resets
		// the flag.
		return !sender.cancelled;
	}
}
