/*
 * Handles the all-members response for DirectMessageMemberUpdater, storing the same member, image
 * and latest-message data as the list activity's callback but without touching any view. When a
 * locally pending message exists, its values replace the server's latest message for each member.
 * On success it announces completion with a broadcast, and it clears the updater's updating flag
 * once the member-list response is handled.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;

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
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * コンタクト一覧更新のダウンロード処理のリスナです。
 * コンタクト一覧の更新時に各メンバーの最新DM情報を保存します。
 *
 * @see DataManager#insertDirectMessageMember(String, String, String, int, String, int)
 */
class MemberUpdateCallback extends RequestInterceptor {

	/**
	 * このリスナを生成したクラスです。
	 */
	final DirectMessageMemberUpdater updater;

	/**
	 * {@link MemberUpdateCallback}クラスの新しいインスタンスを初期化します。
	 *
	 * @param updater このリスナを生成したクラス
	 */
	MemberUpdateCallback(DirectMessageMemberUpdater updater) {
		this.updater = updater;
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
		// These redirects return before updating is cleared, so after code 700 or 19 the updater's
		// update calls keep returning early.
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
					updater.context, message, updateUrl);
			updater.context.finishWithSuccess();
			return;
		} else if (response.getErrorCode() == 19) {
			SplashActivity.launchLogin(updater.context, true);
			updater.context.finishWithSuccess();
			return;
		}

		JSONObject json = response.getJson();
		if (request.getEndpoint()
				== ZonEndpoint.ZON_MEMBER_GET_ALL_MEMBER) {
			if (response.isCompleted()) {
				DataManager mng = new DataManager(updater.context);

				// Clearing before parsing means a JSONException mid-array leaves only the members
				// processed so far; the completion broadcast is still sent.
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
						// Missing or JSON-null fields default to null for strings and -1 for
						// numbers.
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

						DocumentRecord memberRecord = mng.getMember(memberId);

						Date updated = ZonUtils.parseDateWithFormats(
								imageUpdated);

						// Image type 1 with a parsed update date different from the stored
						// created-at date queues a download; an equal date, or one that parses to
						// null, queues nothing.
						if (imageType == 1 &&
								updated != null &&
								!updated.equals(memberRecord.getCreatedAt())) {
							mng.addDownloadImage(
									imageId,
									memberId,
									imageUpdated,
									null,
									null);
						}

						// getUniqueMessage takes no member argument, so while it returns a record,
						// every member processed gets that record's values instead of the server's
						// last message.
						MemberProfile uniqueMsg = mng.getUniqueMessage();
						// コメント更新
						if (uniqueMsg != null) {
							// The pending message's id goes where lastDm goes and its name where
							// lastDmId goes, with type and read count both fixed at 1 and its
							// joined date formatted as the message date.
							mng.insertDirectMessageMember(
									memberId,
									uniqueMsg.getId(),
									uniqueMsg.getName(),
									1,
									ZonUtils.formatDate(
											uniqueMsg.getJoinedDate()),
									1);
						} else {
							mng.insertDirectMessageMember(
									memberId,
									lastDm,
									lastDmId,
									lastDmType,
									lastDmDate,
									readCount);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Receivers registered for this action string learn that the stored list was
				// rewritten; nothing is broadcast when the response did not complete.
				Intent intent = new Intent();
				intent.setAction(
						"DirectMessageMemberUpdater.action_complete");
				updater.context.sendBroadcast(intent);
			}
			// Cleared for both completed and failed responses on this endpoint, so a later update
			// call can start again.
			updater.updating = false;
		}
	}

	/**
	 * 通信を始める前に呼び出されます。
	 *
	 * @param info 通信情報
	 * @return 通信を開始できる場合はtrue、そうでない場合false
	 */
	@Override protected boolean onTransfer(TransferInfo info) {
		// cancel makes this return false, so the request is refused before it starts; update
		// resets the flag.
		return !updater.cancelled;
	}
}
