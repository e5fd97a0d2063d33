/*
 * Handles the all-members response for the direct message list activity. On success it replaces
 * the stored message-member rows with the server list, saving each member's profile and latest
 * direct message and queuing changed profile images, then starts memberPoller when present and
 * refreshes the list. Error code 700 leads to the update-required screen and 19 to login, both
 * finishing the activity; other failures are only logged.
 */
package com.zenlabex.android.bdd.contribution;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * コンタクト一覧更新のダウンロード処理のリスナです。
 * コンタクト一覧の更新時に各メンバーの最新DM情報を保存します。
 *
 * @see DataManager#insertDirectMessageMember(String, String, String, int, String, int)
 */
class MemberListCallback extends RequestInterceptor {

	/**
	 * このリスナを生成したActivityです。
	 */
	final DirectMessageListActivity activity;

	/**
	 * 通信がキャンセルされた場合にtrueになります。
	 */
	boolean loading = false;

	/**
	 * {@link MemberListCallback}クラスの新しいインスタンスを初期化します。
	 *
	 * @param activity このリスナを生成したActivity
	 */
	MemberListCallback(DirectMessageListActivity activity) {
		this.activity = activity;
	}

	/**
	 * HTTPリクエストを生成した直後に呼び出されます。
	 *
	 * @param request 生成されたリクエスト
	 */
	@Override protected void onRequest(ZonRequest request) {
	}

	/**
	 * HTTPレスポンスを受信したときに呼び出されます。
	 *
	 * @param response 受信したレスポンス
	 * @param request  HTTPリクエスト
	 */
	@Override protected void onResponse(ZonRequest request,
			ZonResponse response) {
		// Error codes are checked before the endpoint, so these two redirects apply to any request
		// routed through this callback.
		if (response.getErrorCode() == 700) {
			JSONObject json = response.getJson();
			String message = null;
			String updateUrl = null;
			try {
				message = json.optString("message", null);
				// getString throws when update_url is missing and the exception is only printed,
				// so the update screen then gets a null URL; message falls back to null through
				// optString.
				updateUrl = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(
					activity, message, updateUrl);
			activity.finishWithSuccess();
			return;
		} else if (response.getErrorCode() == 19) {
			SplashActivity.launchLogin(activity, true);
			activity.finishWithSuccess();
			return;
		}

		JSONObject json = response.getJson();
		if (request.getEndpoint()
				== ZonEndpoint.ZON_MEMBER_GET_ALL_MEMBER) {
			if (response.isCompleted()) {
				DataManager mng = new DataManager(activity);

				// The stored rows are cleared before parsing, so a JSONException part way through
				// leaves only the members inserted before it, and the poller start and refresh
				// below still run.
				mng.clearMessageMembers();

				try {
					JSONObject dataObj = json.getJSONObject("data");
					JSONArray members = dataObj.getJSONArray("member");
					for (int i = 0; i < members.length(); i++) {
						JSONObject member = members.getJSONObject(i);
						String memberId = null;
						if (!member.isNull("member_id")) {
							memberId = member.getString("member_id");
						}
						String name = null;
						if (!member.isNull("nickname")) {
							name = member.getString("nickname");
						}
						String lastDm = null;
						if (!member.isNull("last_dm")) {
							lastDm = member.getString("last_dm");
						}
						String lastDmId = null;
						if (!member.isNull("last_dm_id")) {
							lastDmId = member.getString("last_dm_id");
						}
						// Absent or JSON-null fields fall back to null for strings and -1 for
						// numbers, and those defaults are stored as they are.
						int lastDmType = -1;
						if (!member.isNull("last_dm_type")) {
							lastDmType = member.getInt("last_dm_type");
						}
						String lastDmDate = null;
						if (!member.isNull("last_dm_date")) {
							lastDmDate = member.getString("last_dm_date");
						}
						int readCount = -1;
						if (!member.isNull("is_last_dm")) {
							readCount = member.getInt("is_last_dm");
						}

						// ユーザ情報更新
						int imageType = -1;
						if (!member.isNull("image_type")) {
							imageType = member.getInt("image_type");
						}
						String imageId = null;
						if (!member.isNull("image_id")) {
							imageId = member.getString("image_id");
						}
						String imageUpdated = null;
						if (!member.isNull("prof_update_date")) {
							imageUpdated =
									member.getString("prof_update_date");
						}

						mng.insertMember(
								memberId,
								ZonUtils.htmlToText(name),
								imageType,
								imageId,
								null);

						// The member row is read back after insertMember so its stored created-at
						// date can be compared with the server's profile update date.
						DocumentRecord memberRecord = mng.getMember(memberId);

						Date updated = ZonUtils.parseDateWithFormats(
								imageUpdated);

						// A download is queued only for image type 1 when prof_update_date parses
						// and differs from the stored date; a parsed date equal to getCreatedAt,
						// or one that parses to null, queues nothing.
						if (imageType == 1 &&
							updated != null &&
							!updated.equals(memberRecord.getCreatedAt()))
						{
							mng.addDownloadImage(
									imageId,
									memberId,
									imageUpdated,
									null,
									null);
						}

						// コメント更新
						mng.insertDirectMessageMember(
								memberId,
								lastDm,
								lastDmId,
								lastDmType,
								lastDmDate,
								readCount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// memberPoller may be null; when present it is started before the list is
				// reloaded.
				if (activity.memberPoller != null) {
					activity.memberPoller.start();
				}
				activity.refreshMessages();
			} else {
				// Failures are only logged by state; the stored list stays as it was because
				// clearing happens only on the completed branch.
				switch (response.getState()) {
				case INTERRUPTED:
					ZonLogger.logDebug(
							"DirectMessageListActivity",
							"キャンセル");
					break;
				case CONNECTION_ERROR:
					ZonLogger.logDebug(
							"DirectMessageListActivity",
							"接続エラー");
					break;
				case TIMEOUT_ERROR:
					ZonLogger.logDebug(
							"DirectMessageListActivity",
							"タイムアウトエラー");
					break;
				case HTTP_ERROR:
					ZonLogger.logDebug(
							"DirectMessageListActivity",
							"HTTPエラー:" + response.getCode());
					break;
				case ZON_ERROR:
					ZonLogger.logDebug(
							"DirectMessageListActivity",
							"ZONエラー:" + response.getErrorCode() +
							"," + response.getMessage());
					break;
				}
				if (response.getMessage() != null &&
					response.getMessage().length() > 0)
				{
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
		// Allows a transfer only while loading is false, so setting it stops later requests
		// through this callback before they start.
		return !loading;
	}
}
