package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.NoticeItem;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonHandler;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * グループ一覧画面の通信結果を処理する
 */
class GroupListResponseHandler extends RequestInterceptor {
    /**
     * The screen this handler serves. Its progressDialog, selectedGroupId, currentGroupId, userId,
     * version strings and image id lists are read and written directly from here, so they are
     * state shared between the two classes.
     */
    final GroupListActivity activity;
    /**
     * Cleared at the start of every request; onTransfer reports false only while this is set.
     */
    boolean busy = false;
    /**
     * Created only when a status archive download completes, before its extract thread starts.
     */
    ZonHandler imageTask = null;
    /**
     * Set the same way as imageTask, but only when a stamp archive download completes; it is
     * assigned before the stamp extract thread is started.
     */
    ZonHandler stampTask = null;

    GroupListResponseHandler(GroupListActivity activity) {
        this.activity = activity;
    }

    /**
     * Reuses a dialog left open by an earlier request, so a chain of requests shares one spinner.
     * The cancel and dismiss listeners are attached only when the dialog is first created.
     */
    @Override
    protected void onRequest(ZonRequest request) {
        // Cleared before the dialog is handled, so a value left over from an earlier request
        // cannot make onTransfer return false for this one.
        busy = false;
        if( activity.progressDialog == null ) {
            // A new dialog is built only when none is held. Branches that end a chain set
            // progressDialog to null, so the next request gets a fresh dialog with fresh listeners
            // instead of a dismissed one.
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog
            .setMessage(activity.getResources().getText(R.string.dialog_message_connect));
            // Touches outside the dialog are ignored, but the dialog itself stays cancelable, for
            // example by the back key, and such a cancel reaches the DownloadCancelListener
            // attached below.
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            // Both listeners are given this handler rather than the activity.
            activity.progressDialog
            .setOnCancelListener(new DownloadCancelListener(this));
            activity.progressDialog
            .setOnDismissListener(new DownloadDismissListener(this));
        }
        // Also shows a dialog kept from an earlier request, which another step may have hidden.
        if( activity.progressDialog != null )
            activity.progressDialog.show();
    }

    /**
     * Handles every endpoint this screen calls. The two session-level error codes are checked
     * before the endpoint, so they end the screen whatever was requested.
     */
    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // The update screen is launched even when the payload lacks either key; message and url
        // then stay null.
        if( response.getErrorCode() == 700 ) {
            // The dialog is dismissed but not set to null here, because the activity is finished
            // right after the update screen is started.
            if( activity.progressDialog != null )
                activity.progressDialog.dismiss();
            JSONObject json = response.getJson();
            String message = null, url = null;
            try {
                // optString falls back to null when message is missing, while getString throws for
                // a missing update_url; the exception is only printed, so the launch below still
                // runs.
                message = json.optString("message", null);
                url = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The update screen is started before finishWithSuccess, so it is launched while this
            // activity is still alive.
            SplashActivity.launchUpdateRequired(activity, message, url);
            activity.finishWithSuccess();
        } else
            if( response.getErrorCode() == 19) {
                // Code 19 follows the same sequence as 700: dismiss the dialog, start the login
                // screen with the flag true, then finish this activity. No endpoint branch runs
                // for either code.
                if( activity.progressDialog != null )
                    activity.progressDialog.dismiss();
                SplashActivity.launchLogin(activity, true);
                activity.finishWithSuccess();
            } else {
                JSONObject json = response.getJson();
                // One editor serves the whole response. Each branch commits its own changes.
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                // Member-list reply: a full rebuild of the selected group's members, their reader
                // and commenter records, the company entries and the group row.
                if( request.getEndpoint() == ZonEndpoint.ZON_GROUP_MEMBER_LIST ) {
                    if( response.isCompleted() ) {
                        // The refresh date is committed before parsing, so it is recorded even if
                        // the payload later fails to parse.
                        edit.putString("last_refresh_date", ZonUtils.formatDate(new Date()));
                        edit.commit();

                        // Both managers are created per reply with the activity as context;
                        // tempsMgr is consulted only for the current user's own row.
                        DataManager manager = new DataManager(activity);
                        TempStatusManager tempsMgr = new TempStatusManager(activity);
                        // Members are rebuilt from scratch. If parsing fails partway, the group
                        // keeps only the members inserted before the failure.
                        manager.deleteGroupMembers(activity.selectedGroupId);
                        // Declared outside the try so the code after the catch can use whatever
                        // was parsed before an error. Example: gaming is read before the member
                        // loop, so if the third member lacks who_read, probability and duration
                        // are already set and are still stored below.
                        String imageId = null, group_id = null, name = null, updDate = null;
                        boolean isAllowJoin = false, selfMember = false;
                        int probability = 0, duration = 0;
                        try {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray members = data.getJSONArray("member");
                            // member, notice and group are all required: getJSONArray and
                            // getJSONObject throw for a missing key, which ends the import after
                            // the old members were already deleted.
                            JSONArray companies = data.getJSONArray("notice");
                            JSONObject group = data.getJSONObject("group");
                            group_id = group.getString("group_id");
                            name = group.getString("group_name");
                            // Only the value 1 means joining is allowed; 0 or any other number
                            // gives false.
                            isAllowJoin = (group.getInt("is_allow_join") == 1) ? true : false;
                            // A missing, null, zero or negative image id all mean the group has no
                            // image.
                            if( group.isNull("image_id") || group.getInt("image_id") <= 0 )
                                imageId = null;
                            else
                                imageId = group.getString("image_id");
                            // isNull is true for a missing key as well as for JSON null, so an
                            // absent update date also leaves updDate null.
                            if( group.isNull("grp_update_date") )
                                updDate = null;
                            else
                                updDate = group.getString("grp_update_date");

                            // A missing gaming object throws before any member is read. The
                            // members were already deleted, so the group is left empty.
                            JSONObject gaming = data.getJSONObject("gaming");
                            probability = gaming.getInt("icon_speak_probability");
                            duration = gaming.getInt("icon_display_seconds");

                            // Each member is inserted and linked to the group before its optional
                            // fields are read, so a member whose later fields throw still stays in
                            // the group with its nickname.
                            for( int i = 0; i < members.length(); i++ ) {
                                JSONObject member = members.getJSONObject(i);
                                String member_id = member.getString("member_id");
                                String nick_name = member.getString("nickname");
                                manager.insertMemberAndGroupMember(member_id, ZonUtils.htmlToText(nick_name), group_id);
                                // For the current user, a locally held status for this group
                                // replaces the one from the server.
                                if( activity.userId.equals(member_id) ) {
                                    selfMember = true;

                                    // The locally held status is read for the matching row. When
                                    // it belongs to another group, the user's row falls through to
                                    // the server data below like any other member.
                                    JSONObject tmpData = tempsMgr.readStatus();
                                    // When it applies, the continue below also skips read
                                    // tracking, comment bookkeeping, the profile image check and
                                    // the timeline update for the user's own row.
                                    if( tmpData != null && tempsMgr.hasGroupId(tmpData, group_id) ) {
                                        // グループIDが該当してたら一時保存データを採用して次ループへ
                                        String status_id = null, message = null, image_id = null, image_kind = null, update_date = null;
                                        // Every field of the local record is optional here; a
                                        // missing one is passed on as null.
                                        if( !tmpData.isNull("status_id"))
                                            status_id = tmpData.getString("status_id");
                                        if( !tmpData.isNull("message"))
                                            message = tmpData.getString("message");
                                        if( !tmpData.isNull("image_id"))
                                            image_id = tmpData.getString("image_id");
                                        if( !tmpData.isNull("image_kind"))
                                            image_kind = tmpData.getString("image_kind");
                                        if( !tmpData.isNull("update_date"))
                                            update_date = tmpData.getString("update_date");
                                        // Only status fields reach updateMemberStatus; the
                                        // server's greeting, profile and who_read data for this
                                        // row are never read because of the continue.
                                        manager.updateMemberStatus(member_id, status_id, message, image_id, image_kind, update_date);
                                        continue;
                                    }
                                }
                                // From here every field except who_read is optional: isNull covers
                                // both a missing key and JSON null, and the defaults are null for
                                // strings and 0 for prof_image_type and comment_cnt.
                                String greeting = null;
                                if( !member.isNull("greeting") )
                                    greeting = member.getString("greeting");
                                String status_id = null, update_date = null, message = null;
                                if( !member.isNull("status_id") )
                                    status_id = member.getString("status_id");
                                if( !member.isNull("update_date") )
                                    update_date = member.getString("update_date");
                                if( !member.isNull("message") )
                                    message = member.getString("message");
                                int prof_image_type = 0;
                                if( !member.isNull("prof_image_type") )
                                    prof_image_type = member.getInt("prof_image_type");
                                String prof_image_id = null;
                                if( !member.isNull("prof_image_id") )
                                    prof_image_id = member.getString("prof_image_id");
                                String image_id = null;
                                if( !member.isNull("image_id") )
                                    image_id = member.getString("image_id");
                                String image_kind = null;
                                if( !member.isNull("image_kind") )
                                    image_kind = member.getString("image_kind");
                                String parent_id = null;
                                if( !member.isNull("parent_id") )
                                    parent_id = member.getString("parent_id");
                                String prof_update_date = null;
                                if( !member.isNull("prof_update_date") )
                                    prof_update_date = member.getString("prof_update_date");
                                int comment_cnt = 0;
                                if( !member.isNull("comment_cnt") )
                                    comment_cnt = member.getInt("comment_cnt");
                                // -1 marks the flag as absent; 0 and 1 come from the server.
                                int prof_org_img_exists = -1;
                                if( !member.isNull("prof_org_img_exists") )
                                    prof_org_img_exists = member.getInt("prof_org_img_exists");

                                // who_read
                                ArrayList<String> readList = new ArrayList<String>();
                                // Stays -1 unless the current user appears in who_read.
                                int read_status = -1;
                                // who_read is required, unlike the fields above: a missing array
                                // throws and ends the import at this member, leaving later members
                                // and every company unprocessed.
                                JSONArray isReadArray = member.getJSONArray("who_read");
                                for( int j = 0; j < isReadArray.length(); j++ ) {
                                    JSONObject isRead = isReadArray.getJSONObject(j);
                                    // Each reader entry needs all four keys; getString and getInt
                                    // throw when one is missing, ending the whole import.
                                    String isReadMember_id = isRead.getString("member_id");
                                    int isReadStatus = isRead.getInt("read_status");
                                    String lastCommentDate = isRead.getString("last_comment_date");
                                    String readDate = isRead.getString("read_date");

                                    // The current user's entry only sets read_status and is never
                                    // stored as a reader. The poster's own entry is skipped
                                    // entirely.
                                    if( activity.userId.equals(isReadMember_id) ) {
                                        // If the user appeared more than once, the last entry read
                                        // would decide read_status.
                                        read_status = isReadStatus;
                                    } else
                                        if( !member_id.equals(isReadMember_id) ) {
                                            // Any read_status other than -1 is stored as a reader
                                            // with its read_date; the last argument false is the
                                            // member counterpart of the true passed in the company
                                            // loop.
                                            if( isReadStatus != -1 ) { // 未チェックは登録しない
                                                manager.addReadMember(group_id, parent_id, isReadMember_id, readDate, true, false);
                                            }
                                            // Only readers with a non-empty comment date are
                                            // recorded as commenters.
                                            if( lastCommentDate != null && lastCommentDate.length() > 0) {
                                                // The commenter row is inserted before its stored
                                                // date is read; a null stored date is handled below
                                                // the same way as a changed one.
                                                manager.insertCommentMember(group_id, parent_id, isReadMember_id);
                                                // コメント日時が更新されていたら未表示に戻す
                                                String updateDate = manager.getCommentMemberUpdateDate(group_id, parent_id, isReadMember_id);
                                                // A commenter whose stored date is missing or
                                                // differs is marked as not shown again, so new
                                                // comments resurface.
                                                if( updateDate == null || !lastCommentDate.equals(updateDate) ) {
                                                    // Example: stored date A, reader now reports B, so
                                                    // the entry is reset to STATUS_ABSENT with date B;
                                                    // if both read A, nothing is written and the earlier
                                                    // shown state stays.
                                                    manager.updateReadMemberShown(group_id, parent_id, isReadMember_id, lastCommentDate, NoticeItem.STATUS_ABSENT);
                                                }
                                            }
                                        }
                                    // Every id in who_read is collected, including the current
                                    // user and the poster. Both calls after the loop receive this
                                    // full list.
                                    readList.add(isReadMember_id);
                                }
                                // Logged at error level for every member, with the member id and
                                // the server's comment count.
                                ZonLogger.logError("GroupListActivity", "member:" + member_id + ",comment:" + comment_cnt);

                                // コメントは全て取り込めたかどうか
                                boolean completeComment = manager.hasEnoughComments(group_id, parent_id, comment_cnt);
                                // With no entry of its own, the user's read state is taken from
                                // local read records: 0 if one exists, otherwise -1 is kept.
                                if( read_status == -1 ) {
                                    if( manager.isReadInfoExists(parent_id, group_id, member_id) ) {
                                        // 存在すれば未読にします
                                        read_status = 0;
                                    }
                                }
                                // Image id and kind are stored as empty strings rather than null.
                                manager.updateMemberFull(member_id,
                                        ZonUtils.htmlToText(nick_name),
                                        ZonUtils.htmlToText(greeting),
                                        status_id, prof_image_type, prof_image_id, prof_org_img_exists, null, update_date,
                                        message, parent_id, image_id != null ? image_id : "", image_kind != null ? image_kind : "",
                                                read_status, comment_cnt, completeComment, false );

                                // プロフ画像の更新日が変わっていればダウンロード対象に追加
                                DocumentRecord member_info = manager.getMember(member_id);
                                // A profile date that is null or fails to parse never queues a
                                // download.
                                Date updDateValue = ZonUtils.parseDateWithFormats(prof_update_date);
                                // A download is queued only for profile image type 1, when the
                                // parsed date differs from the stored member's created date.
                                if( prof_image_type == 1 && updDateValue != null && !updDateValue.equals(member_info.getCreatedAt())) {
                                    // Example: prof_image_type 1 with a date that parses to a
                                    // different instant than the stored created date queues the
                                    // image; type 0 or 2 never queues, whatever the date.
                                    ZonLogger.logDebug("GroupListActivity","profile image update:" + prof_update_date);
                                    // Member downloads fill the image id, member id and profile
                                    // date and leave the two group slots null; the group-image
                                    // call further down fills the opposite slots.
                                    manager.addDownloadImage(prof_image_id, member_id, prof_update_date, null, null);
                                }

                                // Called after the who_read loop so the full readList is
                                // available.
                                manager.deleteUnavailableReadMembers(group_id, parent_id, readList, false);
                                // Both pruning calls receive the same readList; the member call to
                                // deleteUnavailableReadMembers passes false, and the company loop
                                // makes only that first call, with true.
                                manager.deleteUnavailableCommentMembers(group_id, parent_id, readList);

                            }

                            // 50件をこえたコメントは削除
                            ArrayList<String> parentList = manager.getCommentParentIds(group_id, 50);
                            // getCommentParentIds is asked with a limit of 50, and
                            // deleteOldComments receives that list of parent ids for this group.
                            manager.deleteOldComments(group_id, parentList);
                            // The list is emptied once deleteOldComments returns; it is not read
                            // again.
                            parentList.clear();

                            // COMPANY
                            for( int i = 0; i < companies.length(); i++ ) {
                                // Companies come from the "notice" array. They are handled like
                                // members, except that the flag passed to the DataManager calls is
                                // true and the company comment counters are used.
                                JSONObject company = companies.getJSONObject(i);
                                // company_id and company_name are required; every other company
                                // field is optional in the same way as for members, and a missing
                                // who_read also throws.
                                String comp_id = company.getString("company_id");
                                String comp_name = company.getString("company_name");
                                manager.insertMemberAndGroupMember(comp_id, ZonUtils.htmlToText(comp_name), group_id);

                                String status_id = null, update_date = null, message = null;
                                if( !company.isNull("status_id") )
                                    status_id = company.getString("status_id");
                                if( !company.isNull("update_date") )
                                    update_date = company.getString("update_date");
                                if( !company.isNull("message") )
                                    message = company.getString("message");
                                int prof_image_type = 0;
                                if( !company.isNull("prof_image_type") )
                                    prof_image_type = company.getInt("prof_image_type");
                                String prof_image_id = null;
                                if( !company.isNull("prof_image_id") )
                                    prof_image_id = company.getString("prof_image_id");
                                String image_id = null;
                                if( !company.isNull("image_id") )
                                    image_id = company.getString("image_id");
                                String image_kind = null;
                                if( !company.isNull("image_kind") )
                                    image_kind = company.getString("image_kind");
                                String parent_id = null;
                                if( !company.isNull("parent_id") )
                                    parent_id = company.getString("parent_id");
                                String prof_update_date = null;
                                if( !company.isNull("prof_update_date") )
                                    prof_update_date = company.getString("prof_update_date");
                                int comment_cnt = 0;
                                if( !company.isNull("comment_cnt") )
                                    comment_cnt = company.getInt("comment_cnt");

                                // who_read
                                ArrayList<String> readList = new ArrayList<String>();
                                // As for members, -1 means the current user has no who_read entry
                                // for this post.
                                int read_status = -1;
                                JSONArray isReadArray = company.getJSONArray("who_read");
                                // Reader handling matches the member loop, with the company id in
                                // the poster's place: the user's entry sets read_status, the
                                // company's own entry is skipped, and -1 statuses are not stored.
                                for( int j = 0; j < isReadArray.length(); j++ ) {
                                    JSONObject isRead = isReadArray.getJSONObject(j);
                                    String isReadMember_id = isRead.getString("member_id");
                                    int isReadStatus = isRead.getInt("read_status");
                                    String lastCommentDate = isRead.getString("last_comment_date");
                                    String readDate = isRead.getString("read_date");

                                    if( activity.userId.equals(isReadMember_id) ) {
                                        read_status = isReadStatus;
                                    } else
                                        if( !comp_id.equals(isReadMember_id) ) {
                                            if( isReadStatus != -1 ) { // 未チェックは登録しない
                                                // The final true argument separates company readers
                                                // from member readers.
                                                manager.addReadMember(group_id, parent_id, isReadMember_id, readDate, true, true);
                                            }
                                            if( lastCommentDate != null && lastCommentDate.length() > 0) {
                                                manager.insertCommentMember(group_id, parent_id, isReadMember_id);
                                                // コメント日時が更新されていたら未表示に戻す
                                                String updateDate = manager.getCommentMemberUpdateDate(group_id, parent_id, isReadMember_id);
                                                if( updateDate == null || !lastCommentDate.equals(updateDate) ) {
                                                    manager.updateReadMemberShown(group_id, parent_id, isReadMember_id, lastCommentDate, NoticeItem.STATUS_ABSENT);
                                                }
                                            }
                                        }
                                    readList.add(isReadMember_id);
                                }

                                // Logged at error level with the company id, in the same form as
                                // members.
                                ZonLogger.logError("GroupListActivity", "member:" + comp_id + ",comment:" + comment_cnt);

                                // コメントは全て取り込めたかどうか
                                boolean completeComment = manager.hasEnoughCompanyComments(group_id, parent_id, comment_cnt);
                                // Same fallback as for members: a local read record turns -1 into
                                // 0.
                                if( read_status == -1 ) {
                                    if( manager.isReadInfoExists(parent_id, group_id, comp_id) ) {
                                        // 存在すれば未読にします
                                        read_status = 0;
                                    }
                                }
                                // Companies have no greeting, and their original-image flag is
                                // always -1.
                                manager.updateMemberFull(comp_id,
                                        ZonUtils.htmlToText(comp_name),
                                        null,
                                        status_id, prof_image_type, prof_image_id, -1, null, update_date,
                                        message, parent_id, image_id != null ? image_id : "", image_kind != null ? image_kind : "",
                                                read_status, comment_cnt, completeComment, true );

                                // プロフ画像の更新日が変わっていればダウンロード対象に追加
                                DocumentRecord member_info = manager.getMember(comp_id);
                                Date updDateValue = ZonUtils.parseDateWithFormats(prof_update_date);
                                // Same profile download rule as for members, keyed by the company
                                // id.
                                if( prof_image_type == 1 && updDateValue != null && !updDateValue.equals(member_info.getCreatedAt())) {
                                    ZonLogger.logDebug("GroupListActivity","profile image update:" + prof_update_date);
                                    manager.addDownloadImage(prof_image_id, comp_id, prof_update_date, null, null);
                                }

                                // Unlike the member loop, company comment members are not pruned
                                // against readList.
                                manager.deleteUnavailableReadMembers(group_id, parent_id, readList, true);

                            }

                            // 50件をこえたコメントは削除
                            ArrayList<String> compParentList = manager.getCompanyCommentParentIds(group_id, 50);
                            // Company comments use their own parent-id query and delete call, with
                            // the same limit of 50.
                            manager.deleteOldCompanyComments(group_id, compParentList);

                        } catch( JSONException e ) {
                            // A JSON error is only printed; the preference and group-row steps
                            // after the try still run with the values parsed so far.
                            e.printStackTrace();
                        }
                        // Only positive values are stored. A zero, or a value left at 0 by a parse
                        // error, keeps the previous preference.
                        if( probability > 0 ) {
                            // Example: icon_speak_probability 30 stores 30; a value of 0, or a
                            // gaming object that was never read, keeps the earlier stored value.
                            edit.putInt("chatty_character_probability", probability);
                            // Each put is committed on its own, so the probability is saved even
                            // when the duration is not positive.
                            edit.commit();
                        }
                        // Example: icon_display_seconds 5 stores 5 as chatty_character_duration.
                        if( duration > 0 ) {
                            edit.putInt("chatty_character_duration", duration);
                            edit.commit();
                        }
                        // The group row is refreshed only when the current user is among the
                        // members.
                        if( selfMember ) {
                            // Example: grp_update_date D2 against a last login that formats to D1
                            // sets imageOk; if both read D1, or the group has no image, no
                            // download is queued and D1 is saved on the row directly.
                            boolean imageOk = false;
                            // The group record supplies the last-login date used in the
                            // comparison.
                            UserAccount account = manager.getGroup(group_id);
                            // The image is fetched again only when the group's update date differs
                            // from the formatted last-login date stored on the group record.
                            if( imageId != null && updDate != null && !updDate.equals(ZonUtils.formatDate(account.getLastLogin())) ) {
                                // イメージがあってかつ最終更新が異なっていた場合
                                imageOk = true;
                            }
                            // 自分が所属しているグループの場合、現在の情報を登録する
                            manager.updateGroup(group_id, Html.fromHtml(name).toString(), isAllowJoin, imageId, imageOk ? null : updDate);
                            // When a download is queued, the group row gets a null update date,
                            // and the date travels with the download entry instead.
                            if( imageOk ) {
                                // 画像の取得がある場合は追加
                                manager.addDownloadImage(imageId, null, null, group_id, updDate);
                            }
                            // メンバー情報取得完了
                            activity.fetchStatusImages();
                        } else {
                            // 自分のメンバー情報がない場合はダイアログを閉じるだけ
                            if( activity.progressDialog != null ) {
                                // Without a call to fetchStatusImages the chain stops here, so the
                                // dialog is closed.
                                activity.progressDialog.dismiss();
                                // Set to null so the next onRequest builds a new dialog and
                                // attaches its listeners again.
                                activity.progressDialog = null;
                            }
                        }
                    } else {
                        // Any non-completed reply closes the dialog first, whatever follows.
                        if( activity.progressDialog != null ) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        // チームがなければグループを削除してリストアップ
                        if( response.getState() == ResponseState.ZON_ERROR && (response.getErrorCode() == 32 || response.getErrorCode() == 51) ) {
                            // For these two error codes the local group is removed, and the
                            // callback receives the number of groups left.
                            DataManager manager = new DataManager(activity);
                            // The group removed is activity.selectedGroupId.
                            manager.deleteGroup(activity.selectedGroupId);
                            // DBを取り直す
                            ArrayList<UserAccount> groups = manager.getGroups();
                            // Once no group remains, the registered flag is cleared so the app
                            // treats the user as having no group.
                            if( groups.size() == 0 ) { // 全て削除された
                                edit.putBoolean("group_registered", false);
                            }
                            // Removed in every case here, even when the deleted group was not the
                            // current one.
                            edit.remove("current_group_id");
                            // One commit writes both the registered flag and the removed
                            // current_group_id.
                            edit.commit();
                            if( response.getErrorCode() == 32 ) {
                                // Example: three groups stored before, one deleted:
                                // showDeleteGroupNotice receives 2; with one group stored, it
                                // receives 0.
                                activity.showDeleteGroupNotice(groups.size());
                            } else
                                if( response.getErrorCode() == 51 ) {
                                    // Code 51 shows the leave notice instead, with the same
                                    // remaining count.
                                    activity.showLeaveGroupNotice(groups.size());
                                }
                        } else {
                            // A user cancel ends silently. Every other failure shows the same
                            // error dialog.
                            if( response.getState() != ResponseState.INTERRUPTED )
                                activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
                        }
                    }
                } else if( request.getEndpoint() == ZonEndpoint.ZON_GROUP_MEMBER_TIMELINE ) {
                    // Timeline reply: profiles come from the member array, statuses from the
                    // timeline array, and the chatty settings follow the member-list rules.
                    if( response.isCompleted() ) {
                        // As in the member-list branch, the refresh date is committed before any
                        // parsing.
                        edit.putString("last_refresh_date", ZonUtils.formatDate(new Date()));
                        edit.commit();

                        DataManager manager = new DataManager(activity);
                        // tempsMgr is read only once, after both loops, to add the locally held
                        // status.
                        TempStatusManager tempsMgr = new TempStatusManager(activity);
                        // All timeline rows are cleared before the new ones are added.
                        manager.clearTimelineMembers();
                        String imageId = null, group_id = null, name = null, updDate = null;
                        boolean isAllowJoin = false;
                        int probability = 0, duration = 0;
                        try {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray members = data.getJSONArray("member");
                            // members2 is the timeline array; it, member, group and gaming are all
                            // required keys.
                            JSONArray members2 = data.getJSONArray("timeline");
                            JSONObject group = data.getJSONObject("group");
                            // Logs the whole group object at error level.
                            ZonLogger.logError("GroupListActivity", "group:" + group.toString());
                            group_id = group.getString("group_id");
                            name = group.getString("group_name");
                            isAllowJoin = (group.getInt("is_allow_join") == 1) ? true : false;
                            if( group.isNull("image_id") || group.getInt("image_id") <= 0 )
                                imageId = null;
                            else
                                imageId = group.getString("image_id");
                            if( group.isNull("grp_update_date") )
                                updDate = null;
                            else
                                updDate = group.getString("grp_update_date");

                            JSONObject gaming = data.getJSONObject("gaming");
                            probability = gaming.getInt("icon_speak_probability");
                            duration = gaming.getInt("icon_display_seconds");

                            // Only profile fields are updated in this loop; statuses come from the
                            // timeline array.
                            for( int i = 0; i < members.length(); i++ ) {
                                JSONObject member = members.getJSONObject(i);
                                String member_id = member.getString("member_id");
                                String nick_name = member.getString("nickname");
                                // Inserted and linked before the optional fields are read, the
                                // same order as in the member-list branch.
                                manager.insertMemberAndGroupMember(member_id, ZonUtils.htmlToText(nick_name), group_id);
                                String greeting = null;
                                if( !member.isNull("greeting") )
                                    greeting = member.getString("greeting");
                                int prof_image_type = 0;
                                if( !member.isNull("prof_image_type") )
                                    prof_image_type = member.getInt("prof_image_type");
                                String prof_image_id = null;
                                if( !member.isNull("prof_image_id") )
                                    prof_image_id = member.getString("prof_image_id");

                                String prof_update_date = null;
                                if( !member.isNull("prof_update_date") )
                                    prof_update_date = member.getString("prof_update_date");
                                int prof_org_img_exists = -1;
                                if( !member.isNull("prof_org_img_exists") )
                                    prof_org_img_exists = member.getInt("prof_org_img_exists");

                                // updateMemberProfile receives only profile fields and null as its
                                // last argument, so no status, read or comment data is written in
                                // this loop.
                                manager.updateMemberProfile(member_id, ZonUtils.htmlToText(nick_name), ZonUtils.htmlToText(greeting),
                                        prof_image_type, prof_image_id, prof_org_img_exists, null);

                                // プロフ画像の更新日が変わっていればダウンロード対象に追加
                                DocumentRecord member_info = manager.getMember(member_id);
                                Date updDateValue = ZonUtils.parseDateWithFormats(prof_update_date);
                                // Same profile download rule as the member-list branch: type 1 and
                                // a parsed date different from the stored created date.
                                if( prof_image_type == 1 && updDateValue != null && !updDateValue.equals(member_info.getCreatedAt())) {
                                    ZonLogger.logDebug("GroupListActivity","profile image update:" + prof_update_date);
                                    manager.addDownloadImage(prof_image_id, member_id, prof_update_date, null, null);
                                }
                            }
                            // Unlike member entries, timeline entries must contain status_id,
                            // update_date, parent_id and the three counters. A missing key throws
                            // and stops the import.
                            for( int i = 0; i < members2.length(); i++ ) {
                                // Each entry adds one timeline row keyed by parent_id and
                                // member_id.
                                JSONObject member = members2.getJSONObject(i);
                                String member_id = member.getString("member_id");
                                String status_id = member.getString("status_id");
                                String update_date = member.getString("update_date");
                                String message = null;
                                if( !member.isNull("message") )
                                    message = member.getString("message");
                                String image_id = null;
                                if( !member.isNull("image_id") )
                                    image_id = member.getString("image_id");
                                String image_kind = null;
                                if( !member.isNull("image_kind") )
                                    image_kind = member.getString("image_kind");
                                String parent_id = member.getString("parent_id");
                                // is_read is read as an int and stored as a boolean below; any
                                // nonzero value counts as read.
                                int isRead = member.getInt("is_read");
                                int commentCnt = member.getInt("comment_cnt");
                                int readCnt = member.getInt("read_member_cnt");
                                // A local read record upgrades an unread entry to read. The
                                // member-list branch does the reverse and turns -1 into unread.
                                if( isRead == 0 ) {
                                    if( manager.isReadInfoExists(parent_id, group_id, member_id) ) {
                                        isRead = 1;
                                    }
                                }

                                // Computed with the member comment counter, as in the member-list
                                // loop.
                                boolean completeComment = manager.hasEnoughComments(group_id, parent_id, commentCnt);
                                // Example: is_read 0 with no local record is stored as false;
                                // is_read 0 with a local record, or is_read 1, is stored as true.
                                manager.addTimelineMember(parent_id, member_id, status_id, update_date,
                                        ZonUtils.htmlToText(message), image_id, image_kind, isRead != 0, commentCnt, completeComment, readCnt);
                            }
                            // 50件をこえたコメントは削除
                            ArrayList<String> parentList = manager.getCommentParentIds(group_id, 50);
                            // Pruning to 50 parents matches the member-list branch; this branch
                            // has no separate company pass.
                            manager.deleteOldComments(group_id, parentList);

                            // 一時登録のステータスがあればタイムラインに表示する
                            JSONObject tmpData = tempsMgr.readStatus();
                            // The locally held status is added after the server entries, under the
                            // current user's id.
                            if( tmpData != null && tempsMgr.hasGroupId(tmpData, group_id) ) {
                                // グループIDが該当してたらタイムラインに表示
                                String status_id = tmpData.getString("status_id");
                                // Unlike the member-list branch, status_id and update_date are
                                // read without isNull here, so a local record missing either
                                // throws and the catch below ends parsing.
                                String update_date = tmpData.getString("update_date");
                                String message = null, image_id = null, image_kind = null;
                                if( !tmpData.isNull("message"))
                                    message = tmpData.getString("message");
                                if( !tmpData.isNull("image_id"))
                                    image_id = tmpData.getString("image_id");
                                if( !tmpData.isNull("image_kind"))
                                    image_kind = tmpData.getString("image_kind");
                                // The row is added under activity.userId, not under an id taken
                                // from the local record.
                                manager.addTemporaryTimelineMember(activity.userId, status_id, message, image_id, image_kind, update_date);
                            }

                        } catch( JSONException e ) {
                            // Errors are only printed; the chatty settings, the group row and
                            // fetchStatusImages below still run.
                            e.printStackTrace();
                        }
                        if( probability > 0 ) {
                            edit.putInt("chatty_character_probability", probability);
                            edit.commit();
                        }
                        if( duration > 0 ) {
                            edit.putInt("chatty_character_duration", duration);
                            edit.commit();
                        }
                        // Unlike the member-list branch, the group row is refreshed whenever a
                        // local record for it exists, whether or not the current user is a member.
                        UserAccount account = manager.getGroup(group_id);
                        // With no local record for the group, both the row update and the group
                        // image download are skipped.
                        if( account != null ) {
                            boolean imageOk = false;
                            if( imageId != null && updDate != null && !updDate.equals(ZonUtils.formatDate(account.getLastLogin())) ) {
                                // イメージがあってかつ最終更新が異なっていた場合
                                imageOk = true;
                            }
                            // Same two-way date handling as the member-list branch: null when a
                            // download is queued, the server date otherwise.
                            manager.updateGroup(group_id, Html.fromHtml(name).toString(), isAllowJoin, imageId, imageOk ? null : updDate);
                            if( imageOk ) {
                                // 画像の取得がある場合は追加
                                manager.addDownloadImage(imageId, null, null, group_id, updDate);
                            }
                        }
                        // Called after every completed response, even when parsing failed partway.
                        activity.fetchStatusImages();
                    } else {
                        // Failure handling repeats the member-list branch: close the dialog, drop
                        // the group on codes 32 and 51, otherwise show the error unless the
                        // request was interrupted.
                        if( activity.progressDialog != null ) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        // チームがなければグループを削除してリストアップ
                        if( response.getState() == ResponseState.ZON_ERROR && (response.getErrorCode() == 32 || response.getErrorCode() == 51) ) {
                            DataManager manager = new DataManager(activity);
                            manager.deleteGroup(activity.selectedGroupId);
                            // DBを取り直す
                            ArrayList<UserAccount> groups = manager.getGroups();
                            if( groups.size() == 0 ) { // 全て削除された
                                edit.putBoolean("group_registered", false);
                            }
                            edit.remove("current_group_id");
                            edit.commit();
                            if( response.getErrorCode() == 32 ) {
                                activity.showDeleteGroupNotice(groups.size());
                            } else
                                if( response.getErrorCode() == 51 ) {
                                    activity.showLeaveGroupNotice(groups.size());
                                }
                        } else {
                            if( response.getState() != ResponseState.INTERRUPTED )
                                activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
                        }
                    }
                } else if( request.getEndpoint() == ZonEndpoint.ZON_IMAGE_CHECK_STATUS ) {
                    // Status image check: records the server version and ids, then downloads a new
                    // archive or moves on to the stamp check.
                    if( response.isCompleted() ) {
                        try {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray img = data.getJSONArray("img");
                            // version is required; when it or data is missing, the JSONException
                            // is printed and latestStatusVersion keeps its earlier value.
                            activity.latestStatusVersion = data.getString("version");
                            for( int i = 0; i < img.length(); i++) {
                                int id = img.getJSONObject(i).getInt("id");
                                // Ids are appended to the existing list, which is not cleared
                                // here.
                                activity.statusImageList.add(id);
                            }
                        } catch( JSONException e ) {
                            // The version decision runs even after a parse error. Example: stored
                            // 3, latest 4 calls downloadStatusArchive with 4; stored null calls it
                            // with null; stored 4 with latest 4, or latest still null, saves the
                            // check date and starts the stamp check.
                            e.printStackTrace();
                        }
                        // 確認したバージョンと異なる場合は（再）ダウンロード
                        if( activity.statusImageVersion == null || ( activity.latestStatusVersion != null && !activity.latestStatusVersion.equals(activity.statusImageVersion) )  ) {
                            // Passes null on the first download, when no version has been recorded
                            // yet; otherwise passes the newer version.
                            activity.downloadStatusArchive(activity.statusImageVersion == null ? null : activity.latestStatusVersion);
                        } else {
                            // The dialog stays open because the stamp check continues the same
                            // chain.
                            activity.saveStatusCheckDate();
                            activity.fetchStampImages();
                        }
                    } else {
                        if( activity.progressDialog != null ) {
                            // A failed check ends the chain: the dialog is closed and cleared, and
                            // only a failure that was not an interruption shows the error.
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        if( response.getState() != ResponseState.INTERRUPTED )
                            activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
                    }
                } else if( request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_TAR_STATUS ) {
                    // Status archive download: the extract task is given this handler, not the
                    // response, and the dialog is left open.
                    if( response.isCompleted() ) {
                        // The handler is assigned before start(), so the extract thread sees it.
                        imageTask = new GroupImageHandler(this, edit);
                        // 別スレッドで取得結果を処理
                        Thread startExtract = new Thread(new GroupImageExtractTask(this));
                        // The archive is processed off the main thread. The dialog stays open
                        // until that work reports back.
                        startExtract.start();
                    } else {
                        if( activity.progressDialog != null ) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        if( response.getState() != ResponseState.INTERRUPTED )
                            activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
                    }
                } else if( request.getEndpoint() == ZonEndpoint.ZON_IMAGE_CHECK_STAMP ) {
                    // Stamp check mirrors the status check with the stamp fields; its up-to-date
                    // path is where the chain ends.
                    if( response.isCompleted() ) {
                        try {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray img = data.getJSONArray("img");
                            // A missing version or data only prints the exception, leaving
                            // latestStampVersion at its earlier value for the decision below.
                            activity.latestStampVersion = data.getString("version");
                            for( int i = 0; i < img.length(); i++) {
                                int id = img.getJSONObject(i).getInt("id");
                                // Ids are appended without clearing stampImageList first.
                                activity.stampImageList.add(id);
                            }
                        } catch( JSONException e ) {
                            e.printStackTrace();
                        }
                        // 確認したバージョンと異なる場合は（再）ダウンロード
                        if( activity.stampImageVersion == null || ( activity.latestStampVersion != null && !activity.latestStampVersion.equals(activity.stampImageVersion) )  ) {
                            // Example: stored null calls downloadStampArchive with null; stored 2
                            // with latest 3 calls it with 3.
                            activity.downloadStampArchive(activity.stampImageVersion == null ? null : activity.latestStampVersion);
                        } else {
                            // Stamps are the last step of the chain, so the dialog is closed
                            // before the check date is saved and selectGroupAndFinish is called.
                            if( activity.progressDialog != null ) {
                                activity.progressDialog.dismiss();
                                activity.progressDialog = null;
                            }
                            // The check date is saved only on this up-to-date path; the download
                            // path saves nothing here.
                            activity.saveStampCheckDate();
                            activity.selectGroupAndFinish();
                        }
                    } else {
                        if( activity.progressDialog != null ) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        if( response.getState() != ResponseState.INTERRUPTED )
                            activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
                    }
                } else if( request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_TAR_STAMP ) {
                    if( response.isCompleted() ) {
                        // Same pattern as the status archive: stampTask is assigned before the
                        // thread starts, and the dialog stays open.
                        stampTask = new StampImageHandler(this, edit);
                        // 別スレッドで取得結果を処理
                        Thread startExtract = new Thread(new StampImageExtractTask(this));
                        // The thread is only started, never joined, so onResponse returns at once.
                        startExtract.start();
                    } else {
                        if( activity.progressDialog != null ) {
                            activity.progressDialog.dismiss();
                            activity.progressDialog = null;
                        }
                        if( response.getState() != ResponseState.INTERRUPTED )
                            activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
                    }
                } else if( request.getEndpoint() == ZonEndpoint.ZON_GROUP_DELETE ) {
                    // The dialog closes whatever the result, before the group is removed or the
                    // error is shown.
                    if( activity.progressDialog != null ) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    if( response.isCompleted() ) {
                        // The local group is deleted before the list is reloaded. current_group_id
                        // is cleared only when the deleted group was the current one.
                        DataManager manager = new DataManager(activity);
                        // Removed locally before refreshGroupList, so the reloaded list is built
                        // without it.
                        manager.deleteGroup(activity.selectedGroupId);
                        activity.refreshGroupList();
                        // Checking currentGroupId for null first avoids calling equals on null
                        // when no group is current.
                        if( activity.currentGroupId != null && activity.currentGroupId.equals(activity.selectedGroupId) ) {
                            edit.remove("current_group_id");
                            edit.commit();
                        }
                    } else {
                        // Failure shows the delete-specific message; an interrupted request stays
                        // silent.
                        if( response.getState() != ResponseState.INTERRUPTED )
                            activity.showErrorDialog(R.string.dialog_message_delete_group_failure);
                    }
                } else if( request.getEndpoint() == ZonEndpoint.ZON_GROUP_JOINING ) {
                    // A successful request is handled the same way as a delete: the group is
                    // removed locally and the list is reloaded.
                    if( activity.progressDialog != null ) {
                        activity.progressDialog.dismiss();
                        activity.progressDialog = null;
                    }
                    if( response.isCompleted() ) {
                        // selectedGroupId is taken as the group to remove, the same field the
                        // delete branch uses.
                        DataManager manager = new DataManager(activity);
                        manager.deleteGroup(activity.selectedGroupId);
                        activity.refreshGroupList();
                        if( activity.currentGroupId != null && activity.currentGroupId.equals(activity.selectedGroupId) ) {
                            edit.remove("current_group_id");
                            edit.commit();
                        }
                    } else {
                        // Failure uses the leave-specific message instead of the delete one.
                        if( response.getState() != ResponseState.INTERRUPTED )
                            activity.showErrorDialog(R.string.dialog_message_leave_group_failure);
                    }
                }
                // Only logs the failure kind. The error dialogs were already handled in the
                // endpoint branches.
                if( !response.isCompleted() ) {
                    // Runs after every endpoint branch, and also for replies to endpoints that no
                    // branch handles.
                    switch( response.getState() ) {
                    case INTERRUPTED:
                        ZonLogger.logDebug("GroupListActivity", "キャンセル");
                        break;
                    case CONNECTION_ERROR:
                        ZonLogger.logDebug("GroupListActivity", "接続エラー");
                        break;
                    case TIMEOUT_ERROR:
                        ZonLogger.logDebug("GroupListActivity", "タイムアウトエラー");
                        break;
                    case HTTP_ERROR:
                        // HTTP failures log the status from getCode, while ZON failures log the
                        // server error code and message.
                        ZonLogger.logDebug("GroupListActivity", "HTTPエラー:" + response.getCode());
                        break;
                    case ZON_ERROR:
                        ZonLogger.logDebug("GroupListActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage() );
                        break;
                    default:
                        break;
                    }
                }
            }
    }

    /**
     * Returns the negation of busy: true right after onRequest resets the flag, false only while
     * busy holds true.
     */
    @Override
    protected boolean onTransfer(TransferInfo tinfo) {
        return !busy;
    }

}
