/*
 * Connects request callbacks to one MainActivity through that activity's public fields. onRequest
 * raises the progress dialog and sets loading, onResponse clears loading and dispatches on error
 * code and then on endpoint, and onTransfer returns loading to the interceptor. The member-list
 * and timeline branches parse the same group and gaming blocks, write members, read rows and
 * comment rows through DataManager, check TempStatusManager for a pending status of our own, and
 * prune the activity's memberMap and readMap under their locks. Each branch that ends in UI work
 * calls back into the activity, so these callbacks expect to run where the activity's views can be
 * touched.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Toast;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.NoticeItem;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds ZON request callbacks to one MainActivity. It shows the activity's progress dialog when a
 * request starts, routes each response by endpoint into the local database and the UI, and reports
 * the activity's loading flag to onTransfer.
 */
class GroupRequestHandler extends RequestInterceptor {
    /**
     * The only state the handler keeps: every callback reads or writes this activity's fields
     * (progressDialog, loading, loadingMore, fromMore, groupId, userId and the maps), so one
     * handler serves exactly one activity instance.
     */
    final MainActivity activity;

    /**
     * Stores the activity reference only; nothing on the activity is read until a callback runs.
     */
    GroupRequestHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The dialog message is chosen only when a new dialog is built, so a dialog still held from an
     * earlier request keeps its earlier text even if this request is for another endpoint.
     */
    @Override
    protected void onRequest(ZonRequest request) {
        // The dialog is only created or shown while the activity is visible, but loading is set
        // either way.
        if (this.activity.visible) {
            // progressDialog is non-null only while no response branch has dismissed and released
            // it, so a dialog left over from an earlier request is reused as it stands.
            if (this.activity.progressDialog == null) {
                this.activity.progressDialog = new ProgressDialog(this.activity);
                this.activity.progressDialog.setProgressStyle(0);
                // Logout, status removal and status history show the connect message. A timeline
                // request while fromMore shows the load message, and every other request shows
                // the refresh message.
                if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_NOTIFICATION_INFO || request.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_STATUS || request.getEndpoint() == ZonEndpoint.ZON_MEMBER_STATUS_HISTORY) {
                    this.activity.progressDialog.setMessage(this.activity.getResources().getText(R.string.dialog_message_connect));
                } else if (request.getEndpoint() != ZonEndpoint.ZON_GROUP_MEMBER_TIMELINE || !this.activity.fromMore) {
                    this.activity.progressDialog.setMessage(this.activity.getResources().getText(R.string.dialog_message_refresh));
                } else {
                    this.activity.progressDialog.setMessage(this.activity.getResources().getText(R.string.dialog_message_load));
                }
                // Touches outside the dialog don't dismiss it, so the user can only end it by
                // cancelling it. The cancel listener is attached after show and is given this
                // handler.
                this.activity.progressDialog.setCanceledOnTouchOutside(false);
                this.activity.progressDialog.show();
                this.activity.progressDialog.setOnCancelListener(new CancelListener(this));
            }
            // Also reached right after a new dialog is built, and for a reused dialog it makes
            // that dialog visible again for this request.
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.show();
            }
        }
        // loading stays true until onResponse runs, and onTransfer returns it.
        this.activity.loading = true;
    }

    /**
     * Error codes 700 and 19 are checked before the endpoint, so they win over every endpoint
     * branch. Any other response goes to the branch for request.getEndpoint(), and an endpoint
     * with no branch here only has its loading flag cleared.
     */
    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // loading is cleared first so that every branch below, including the early returns,
        // leaves it false.
        this.activity.loading = false;
        // Error code 700: the dialog is dismissed, a message and update_url are read from the
        // body, and SplashActivity's update-required screen is launched before this activity
        // finishes with success.
        if (response.getErrorCode() == 700) {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
            }
            String message = null;
            String updateUrl = null;
            try {
                JSONObject json = response.getJson();
                // optString with a null fallback leaves message null when the key is absent, while
                // getString throws for a missing update_url. message is assigned first, so it
                // survives that exception, updateUrl stays null, and the launch below still runs.
                message = json.optString("message", null);
                updateUrl = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SplashActivity.launchUpdateRequired(this.activity, message, updateUrl);
            this.activity.finishWithSuccess();
        } else if (response.getErrorCode() == 19) {
            if (this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(this.activity, request.resolveEndpoint() != ZonEndpoint.ZON_MEMBER_POST_NOTIFICATION_INFO);
            this.activity.finishWithSuccess();
        } else {
            // The parsed body used by the member-list, timeline, posted-group and history
            // branches. The editor is built once per response, and its changes reach preferences
            // only at the commit calls below.
            JSONObject object = response.getJson();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext()).edit();
            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_NOTIFICATION_INFO) {
                // The dialog is dismissed and set to null, so the next onRequest builds a new one
                // and picks a message suited to that request.
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }
                // A completed logout ends with logout(false) and returns early, so neither the
                // state logging nor the failure dialog runs for it.
                if (response.isCompleted() || (response.getState() == ResponseState.ZON_ERROR && response.getErrorCode() == 19)) {
                    this.activity.logout(false);
                    return;
                }
                // Each state writes one debug line, HTTP errors with the status code and ZON
                // errors with code and message. No state changes the control flow, and every state
                // falls through to the failure dialog.
                switch (response.getState()) {
                    case INTERRUPTED:
                        ZonLogger.logDebug("MainActivity", "キャンセル");
                        break;
                    case CONNECTION_ERROR:
                        ZonLogger.logDebug("MainActivity", "接続エラー");
                        break;
                    case TIMEOUT_ERROR:
                        ZonLogger.logDebug("MainActivity", "タイムアウトエラー");
                        break;
                    case HTTP_ERROR:
                        ZonLogger.logDebug("MainActivity", "HTTPエラー:" + response.getCode());
                        break;
                    case ZON_ERROR:
                        ZonLogger.logDebug("MainActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
                        break;
                    default:
                        break;
                }
                // Reached for every state that isn't completed, INTERRUPTED included, so a
                // cancelled logout also shows the failure dialog.
                this.activity.showErrorDialog(R.string.dialog_message_logout_failure);
            } else if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_MEMBER_LIST) {
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }
                // The refresh date is stored and committed before any parsing, so it is updated
                // even if the JSON below later fails.
                if (response.isCompleted()) {
                    editor.putString("last_refresh_date", ZonUtils.formatDate(new Date()));
                    editor.commit();
                    DataManager manager = new DataManager(this.activity);
                    TempStatusManager manager3 = new TempStatusManager(this.activity);
                    // Rows are deleted for activity.groupId, while the loop below inserts them
                    // under the group_id read from the response.
                    manager.deleteGroupMembers(this.activity.groupId);
                    // These locals are declared outside the try so the preference, group and
                    // download steps after it still run when parsing fails midway. Example: an
                    // exception before the gaming block leaves chattyProbability at 0, and the
                    // positive-only check below then keeps the stored preference.
                    boolean updateProfileImage = false;
                    String group_id = null;
                    String group_name = null;
                    boolean is_allow_join = false;
                    String image_id = null;
                    String grp_update_date = null;
                    int chattyProbability = 0;
                    int chattyDuration = 0;
                    try {
                        JSONObject data_ = object.getJSONObject("data");
                        JSONArray member = data_.getJSONArray("member");
                        JSONArray notice = data_.getJSONArray("notice");
                        JSONObject group_ = data_.getJSONObject("group");
                        ZonLogger.logVerbose("MainActivity", "group:" + group_.toString());
                        group_id = group_.getString("group_id");
                        group_name = group_.getString("group_name");
                        is_allow_join = group_.getInt("is_allow_join") == 1;
                        // image_id is kept only when present and greater than zero. A null, 0 or
                        // negative value becomes null, which later stops the group image from
                        // being queued for download.
                        image_id = (group_.isNull("image_id") || group_.getInt("image_id") <= 0) ? null : group_.getString("image_id");
                        grp_update_date = !group_.isNull("grp_update_date") ? group_.getString("grp_update_date") : null;
                        JSONObject game_ = data_.getJSONObject("gaming");
                        chattyProbability = game_.getInt("icon_speak_probability");
                        chattyDuration = game_.getInt("icon_display_seconds");
                        // Every member is first inserted with its plain-text nickname and linked
                        // to the group. This runs before the own-status check, so our own member
                        // gets that row even when the continue below skips the rest.
                        for (int i = 0; i < member.length(); i++) {
                            JSONObject memberJson = member.getJSONObject(i);
                            String member_member_id = memberJson.getString("member_id");
                            String member_nickname = memberJson.getString("nickname");
                            manager.insertMemberAndGroupMember(member_member_id, ZonUtils.htmlToText(member_nickname), group_id);
                            if (this.activity.userId.equals(member_member_id)) {
                                // A status of our own that is still pending for this group wins over the server copy
                                JSONObject myStatus = manager3.readStatus();
                                // A pending status applies only when its group list contains this
                                // group_id. When it does, our own member's status fields come from
                                // it, and the server's greeting, who_read, profile image and map
                                // pruning are all skipped by continue.
                                if (myStatus != null && manager3.hasGroupId(myStatus, group_id)) {
                                    String temp_status_id = !myStatus.isNull("status_id") ? myStatus.getString("status_id") : null;
                                    String temp_message = !myStatus.isNull("message") ? myStatus.getString("message") : null;
                                    String temp_image_id = !myStatus.isNull("image_id") ? myStatus.getString("image_id") : null;
                                    String temp_image_kind = !myStatus.isNull("image_kind") ? myStatus.getString("image_kind") : null;
                                    String temp_update_date = !myStatus.isNull("update_date") ? myStatus.getString("update_date") : null;
                                    manager.updateMemberStatus(member_member_id, temp_status_id, temp_message, temp_image_id, temp_image_kind, temp_update_date);
                                    continue;
                                }
                            }
                            String member_greeting = !memberJson.isNull("greeting") ? memberJson.getString("greeting") : null;
                            String member_status_id = !memberJson.isNull("status_id") ? memberJson.getString("status_id") : null;
                            String member_update_date = !memberJson.isNull("update_date") ? memberJson.getString("update_date") : null;
                            String member_message = !memberJson.isNull("message") ? memberJson.getString("message") : null;
                            // Absent or null numbers fall back to defaults: prof_image_type and
                            // comment_cnt to 0, and prof_org_img_exists to -1.
                            int prof_image_type = !memberJson.isNull("prof_image_type") ? memberJson.getInt("prof_image_type") : 0;
                            String member_prof_image_id = !memberJson.isNull("prof_image_id") ? memberJson.getString("prof_image_id") : null;
                            String member_image_id = !memberJson.isNull("image_id") ? memberJson.getString("image_id") : null;
                            String member_image_kind = !memberJson.isNull("image_kind") ? memberJson.getString("image_kind") : null;
                            String member_parent_id = !memberJson.isNull("parent_id") ? memberJson.getString("parent_id") : null;
                            String member_prof_update_date = !memberJson.isNull("prof_update_date") ? memberJson.getString("prof_update_date") : null;
                            int member_comment_cnt = !memberJson.isNull("comment_cnt") ? memberJson.getInt("comment_cnt") : 0;
                            int prof_org_img_exists = !memberJson.isNull("prof_org_img_exists") ? memberJson.getInt("prof_org_img_exists") : -1;
                            // Keep-list of every id seen in who_read, ours and the poster's own
                            // included. It later decides which database read and comment rows and
                            // which cached map entries survive for this post.
                            ArrayList<String> readMemberIds = new ArrayList<>();
                            // Starts at -1 and takes our own read_status if we appear in who_read,
                            // otherwise it may be raised to 0 below.
                            int isRead = -1;
                            // getJSONArray throws when who_read is missing, and that exception
                            // leaves through the outer catch, so the members after this one and
                            // all notices are not processed.
                            JSONArray whoRead = memberJson.getJSONArray("who_read");
                            for (int j = 0; j < whoRead.length(); j++) {
                                JSONObject who_read_ = whoRead.getJSONObject(j);
                                String who_read_minigchr = who_read_.getString("member_id");
                                int who_read_read_status = who_read_.getInt("read_status");
                                String who_read_last_comment_date = who_read_.getString("last_comment_date");
                                String who_read_read_date = who_read_.getString("read_date");
                                // Our own entry only sets isRead, and the poster's own entry is
                                // ignored. Every other reader gets read and comment bookkeeping
                                // for this post's parent_id.
                                if (this.activity.userId.equals(who_read_minigchr)) {
                                    isRead = who_read_read_status;
                                } else if (!member_member_id.equals(who_read_minigchr)) {
                                    // A reader with read_status -1 gets no read row, but the id
                                    // still joins the keep-list, so an existing row for that
                                    // reader is not pruned by this check.
                                    if (who_read_read_status != -1) {
                                        manager.addReadMember(group_id, member_parent_id, who_read_minigchr, who_read_read_date, false, false);
                                    }
                                    // A non-empty last_comment_date registers the reader as a
                                    // commenter. Example: stored date A and reported date B give
                                    // updateReadMemberShown with B and NoticeItem.STATUS_ABSENT. A
                                    // reported A leaves the row alone, and a missing stored date
                                    // also triggers the update.
                                    if (who_read_last_comment_date != null && who_read_last_comment_date.length() > 0) {
                                        manager.insertCommentMember(group_id, member_parent_id, who_read_minigchr);
                                        String date = manager.getCommentMemberUpdateDate(group_id, member_parent_id, who_read_minigchr);
                                        if (date == null || !who_read_last_comment_date.equals(date)) {
                                            manager.updateReadMemberShown(group_id, member_parent_id, who_read_minigchr, who_read_last_comment_date, NoticeItem.STATUS_ABSENT);
                                        }
                                    }
                                }
                                readMemberIds.add(who_read_minigchr);
                            }
                            ZonLogger.logVerbose("MainActivity", "member:" + member_member_id + ",comment:" + member_comment_cnt);
                            // Compares the server comment_cnt with local data for this post. The
                            // result is stored with the member in the full update below.
                            boolean hasEnoughComments = manager.hasEnoughComments(group_id, member_parent_id, member_comment_cnt);
                            // Example: we are absent from who_read, so isRead is still -1, but a
                            // local read record exists for this post, so the member is stored with
                            // 0 instead of -1.
                            if (isRead == -1 && manager.isReadInfoExists(member_parent_id, group_id, member_member_id)) {
                                isRead = 0;
                            }
                            String nicknameText = ZonUtils.htmlToText(member_nickname);
                            String greetingText = ZonUtils.htmlToText(member_greeting);
                            // A missing image id or kind is stored as an empty string rather than
                            // null in the full member update.
                            if (member_image_id == null) {
                                member_image_id = "";
                            }
                            if (member_image_kind == null) {
                                member_image_kind = "";
                            }
                            // The nickname and greeting passed here are already plain text, and
                            // the final false marks a regular member, while notices pass true in
                            // the same position.
                            manager.updateMemberFull(member_member_id, nicknameText, greetingText, member_status_id, prof_image_type, member_prof_image_id, prof_org_img_exists, null, member_update_date, member_message, member_parent_id, member_image_id, member_image_kind, isRead, member_comment_cnt, hasEnoughComments, false);
                            // The record is read back after the update and its createdAt is
                            // compared with the parsed prof_update_date. Example: prof_image_type
                            // 1 with a date unequal to createdAt queues the image and sets
                            // updateProfileImage. An unparsable or absent date gives null and
                            // queues nothing.
                            DocumentRecord profile = manager.getMember(member_member_id);
                            Date prof_update_date = ZonUtils.parseDateWithFormats(member_prof_update_date);
                            if (prof_image_type == 1 && prof_update_date != null && !prof_update_date.equals(profile.getCreatedAt())) {
                                ZonLogger.logDebug("MainActivity", "profile image update:" + member_prof_update_date);
                                updateProfileImage = true;
                                manager.addDownloadImage(member_prof_image_id, member_member_id, member_prof_update_date, null, null);
                            }
                            // Read and comment rows for this post whose reader id is missing from
                            // readMemberIds are removed. The false here is the member variant, and
                            // notices pass true.
                            manager.deleteUnavailableReadMembers(group_id, member_parent_id, readMemberIds, false);
                            manager.deleteUnavailableCommentMembers(group_id, member_parent_id, readMemberIds);
                            // Drop cached ids that no longer appear in who_read
                            synchronized (this.activity.memberMap) {
                                // The map value is cast to LinkedHashSet and pruned in place
                                // through its iterator, because removing from the set directly
                                // inside the loop would throw ConcurrentModificationException. A
                                // post with no cached set is skipped.
                                LinkedHashSet<String> readMemberList = (LinkedHashSet) this.activity.memberMap.get(member_parent_id);
                                if (readMemberList != null) {
                                    Iterator<String> readMemberIt = readMemberList.iterator();
                                    while (readMemberIt.hasNext()) {
                                        String readMemberId = readMemberIt.next();
                                        boolean isExistParentId = false;
                                        Iterator<String> it = readMemberIds.iterator();
                                        while (it.hasNext()) {
                                            if (readMemberId.equals(it.next())) {
                                                isExistParentId = true;
                                                break;
                                            }
                                        }
                                        if (!isExistParentId) {
                                            readMemberIt.remove();
                                        }
                                    }
                                }
                            }
                            // readMap is pruned with the same keep-list under its own lock. The
                            // two locks are taken one after the other and never nested.
                            synchronized (this.activity.readMap) {
                                LinkedHashSet<String> readMemberList = (LinkedHashSet) this.activity.readMap.get(member_parent_id);
                                if (readMemberList != null) {
                                    Iterator<String> readMemberIt2 = readMemberList.iterator();
                                    while (readMemberIt2.hasNext()) {
                                        String readMemberId2 = readMemberIt2.next();
                                        boolean isExistParentId2 = false;
                                        Iterator<String> it2 = readMemberIds.iterator();
                                        while (it2.hasNext()) {
                                            if (readMemberId2.equals(it2.next())) {
                                                isExistParentId2 = true;
                                                break;
                                            }
                                        }
                                        if (!isExistParentId2) {
                                            readMemberIt2.remove();
                                        }
                                    }
                                }
                            }
                        }
                        // Runs once after the member loop. The parent ids fetched with a limit of
                        // 50 are handed to deleteOldComments for this group, and the list is
                        // cleared right away because nothing after this reads it.
                        ArrayList<String> commentParentIds = manager.getCommentParentIds(group_id, 50);
                        manager.deleteOldComments(group_id, commentParentIds);
                        commentParentIds.clear();
                        // Notices follow the member pattern, with company_id and company_name as
                        // id and name. They have no greeting or prof_org_img_exists and no
                        // pending-status check, and they pass true as the notice flag to
                        // addReadMember, updateMemberFull and deleteUnavailableReadMembers.
                        for (int i = 0; i < notice.length(); i++) {
                            JSONObject noticeJson = notice.getJSONObject(i);
                            String member_member_id2 = noticeJson.getString("company_id");
                            String member_nickname2 = noticeJson.getString("company_name");
                            manager.insertMemberAndGroupMember(member_member_id2, ZonUtils.htmlToText(member_nickname2), group_id);
                            String member_status_id3 = !noticeJson.isNull("status_id") ? noticeJson.getString("status_id") : null;
                            String member_update_date3 = !noticeJson.isNull("update_date") ? noticeJson.getString("update_date") : null;
                            String member_message3 = !noticeJson.isNull("message") ? noticeJson.getString("message") : null;
                            int prof_image_type3 = !noticeJson.isNull("prof_image_type") ? noticeJson.getInt("prof_image_type") : 0;
                            String member_prof_image_id3 = !noticeJson.isNull("prof_image_id") ? noticeJson.getString("prof_image_id") : null;
                            String member_image_id3 = !noticeJson.isNull("image_id") ? noticeJson.getString("image_id") : null;
                            String member_image_kind3 = !noticeJson.isNull("image_kind") ? noticeJson.getString("image_kind") : null;
                            String member_parent_id3 = !noticeJson.isNull("parent_id") ? noticeJson.getString("parent_id") : null;
                            String member_prof_update_date3 = !noticeJson.isNull("prof_update_date") ? noticeJson.getString("prof_update_date") : null;
                            int member_comment_cnt3 = !noticeJson.isNull("comment_cnt") ? noticeJson.getInt("comment_cnt") : 0;
                            ArrayList<String> readMemberIds = new ArrayList<>();
                            int isRead3 = -1;
                            // As with members, a missing who_read throws and abandons the
                            // remaining notices through the outer catch.
                            JSONArray whoRead2 = noticeJson.getJSONArray("who_read");
                            for (int j3 = 0; j3 < whoRead2.length(); j3++) {
                                JSONObject whoReadJson = whoRead2.getJSONObject(j3);
                                String who_read_minigchr = whoReadJson.getString("member_id");
                                int who_read_read_status3 = whoReadJson.getInt("read_status");
                                String who_read_last_comment_date3 = whoReadJson.getString("last_comment_date");
                                String who_read_read_date = whoReadJson.getString("read_date");
                                if (this.activity.userId.equals(who_read_minigchr)) {
                                    isRead3 = who_read_read_status3;
                                } else if (!member_member_id2.equals(who_read_minigchr)) {
                                    if (who_read_read_status3 != -1) {
                                        manager.addReadMember(group_id, member_parent_id3, who_read_minigchr, who_read_read_date, false, true);
                                    }
                                    if (who_read_last_comment_date3 != null && who_read_last_comment_date3.length() > 0) {
                                        manager.insertCommentMember(group_id, member_parent_id3, who_read_minigchr);
                                        String date3 = manager.getCommentMemberUpdateDate(group_id, member_parent_id3, who_read_minigchr);
                                        if (date3 == null || !who_read_last_comment_date3.equals(date3)) {
                                            manager.updateReadMemberShown(group_id, member_parent_id3, who_read_minigchr, who_read_last_comment_date3, NoticeItem.STATUS_ABSENT);
                                        }
                                    }
                                }
                                readMemberIds.add(who_read_minigchr);
                            }
                            ZonLogger.logVerbose("MainActivity", "member:" + member_member_id2 + ",comment:" + member_comment_cnt3);
                            // Uses the company variant of the comment check. Unlike members,
                            // notices get no comment-member pruning, only
                            // deleteUnavailableReadMembers below.
                            boolean hasEnoughCompanyComments = manager.hasEnoughCompanyComments(group_id, member_parent_id3, member_comment_cnt3);
                            if (isRead3 == -1 && manager.isReadInfoExists(member_parent_id3, group_id, member_member_id2)) {
                                isRead3 = 0;
                            }
                            String companyNameText = ZonUtils.htmlToText(member_nickname2);
                            if (member_image_id3 == null) {
                                member_image_id3 = "";
                            }
                            if (member_image_kind3 == null) {
                                member_image_kind3 = "";
                            }
                            // The greeting is null and prof_org_img_exists is fixed at -1 for
                            // notices. Empty-string defaults for image id and kind match the
                            // member path.
                            manager.updateMemberFull(member_member_id2, companyNameText, null, member_status_id3, prof_image_type3, member_prof_image_id3, -1, null, member_update_date3, member_message3, member_parent_id3, member_image_id3, member_image_kind3, isRead3, member_comment_cnt3, hasEnoughCompanyComments, true);
                            DocumentRecord profile = manager.getMember(member_member_id2);
                            Date prof_update_date = ZonUtils.parseDateWithFormats(member_prof_update_date3);
                            // Same profile-image rule as members: type 1 with a parsed date
                            // unequal to the stored createdAt queues a download for the company
                            // id.
                            if (prof_image_type3 == 1 && prof_update_date != null && !prof_update_date.equals(profile.getCreatedAt())) {
                                ZonLogger.logDebug("MainActivity", "profile image update:" + member_prof_update_date3);
                                updateProfileImage = true;
                                manager.addDownloadImage(member_prof_image_id3, member_member_id2, member_prof_update_date3, null, null);
                            }
                            manager.deleteUnavailableReadMembers(group_id, member_parent_id3, readMemberIds, true);
                            // Same in-place pruning of memberMap and then readMap as for members,
                            // keyed by the notice's parent_id.
                            synchronized (this.activity.memberMap) {
                                LinkedHashSet<String> readMemberList = (LinkedHashSet) this.activity.memberMap.get(member_parent_id3);
                                if (readMemberList != null) {
                                    Iterator<String> readMemberIt3 = readMemberList.iterator();
                                    while (readMemberIt3.hasNext()) {
                                        String readMemberId3 = readMemberIt3.next();
                                        boolean isExistParentId3 = false;
                                        Iterator<String> it3 = readMemberIds.iterator();
                                        while (it3.hasNext()) {
                                            if (readMemberId3.equals(it3.next())) {
                                                isExistParentId3 = true;
                                                break;
                                            }
                                        }
                                        if (!isExistParentId3) {
                                            readMemberIt3.remove();
                                        }
                                    }
                                }
                            }
                            synchronized (this.activity.readMap) {
                                LinkedHashSet<String> readMemberList = (LinkedHashSet) this.activity.readMap.get(member_parent_id3);
                                if (readMemberList != null) {
                                    Iterator<String> readMemberIt4 = readMemberList.iterator();
                                    while (readMemberIt4.hasNext()) {
                                        String readMemberId4 = readMemberIt4.next();
                                        boolean isExistParentId4 = false;
                                        Iterator<String> it4 = readMemberIds.iterator();
                                        while (it4.hasNext()) {
                                            if (readMemberId4.equals(it4.next())) {
                                                isExistParentId4 = true;
                                                break;
                                            }
                                        }
                                        if (!isExistParentId4) {
                                            readMemberIt4.remove();
                                        }
                                    }
                                }
                            }
                        }
                        // Company comments are trimmed after the notice loop in the same way,
                        // using the parent ids from getCompanyCommentParentIds with the same limit
                        // of 50.
                        manager.deleteOldCompanyComments(group_id, manager.getCompanyCommentParentIds(group_id, 50));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    // The chatty values are written only when positive, each with its own commit,
                    // so 0, a negative value or a failed parse keeps the stored preference.
                    if (chattyProbability > 0) {
                        editor.putInt("chatty_character_probability", chattyProbability);
                        editor.commit();
                    }
                    if (chattyDuration > 0) {
                        editor.putInt("chatty_character_duration", chattyDuration);
                        editor.commit();
                    }
                    // When getGroup yields null, the group row, the activity's name and join flag,
                    // the title and the group image are all left unchanged.
                    UserAccount group = manager.getGroup(group_id);
                    boolean updateGroupImage = false;
                    if (group != null) {
                        boolean groupUpdate = false;
                        // The group image is fetched again only when an image id exists and
                        // grp_update_date differs from the stored last-login date in formatDate
                        // form. Example: equal strings mean no download. Different strings set
                        // groupUpdate, updateGroup then receives a null date, and the new date
                        // goes to addDownloadImage instead.
                        if (image_id != null && grp_update_date != null && !grp_update_date.equals(ZonUtils.formatDate(group.getLastLogin()))) {
                            groupUpdate = true;
                        }
                        // Html.fromHtml removes markup and decodes entities in group_name before
                        // it is stored and shown.
                        manager.updateGroup(group_id, Html.fromHtml(group_name).toString(), is_allow_join, image_id, groupUpdate ? null : grp_update_date);
                        // The name and join flag come from the values just passed to updateGroup.
                        this.activity.groupName = Html.fromHtml(group_name).toString();
                        this.activity.allowJoin = is_allow_join;
                        if (groupUpdate) {
                            manager.addDownloadImage(image_id, null, null, group_id, grp_update_date);
                            updateGroupImage = true;
                        }
                        // Title and group image are refreshed after both the row and the activity
                        // fields have been updated.
                        this.activity.updateTitle();
                        this.activity.updateGroupImage();
                    }
                    // The downloader is started once, after every profile and group image has been
                    // queued, and only if at least one was queued in this response.
                    if (updateProfileImage || updateGroupImage) {
                        if (this.activity.imageDownloader != null) {
                            this.activity.imageDownloader.start();
                        }
                    }
                    // The pending queue starts for the group_id from the response, not for
                    // activity.groupId.
                    if (this.activity.queueEnabled && this.activity.pendingQueue != null) {
                        this.activity.pendingQueue.start(group_id);
                    }
                    // Runs last so the list reads the fully rebuilt member, read and comment rows.
                    this.activity.refreshList();
                } else if (response.getState() == ResponseState.ZON_ERROR && (response.getErrorCode() == 32 || response.getErrorCode() == 51)) {
                    DataManager manager = new DataManager(this.activity);
                    manager.deleteGroup(this.activity.groupId);
                    ArrayList<UserAccount> groups = manager.getGroups();
                    this.activity.listAdapter.clear();
                    this.activity.listAdapter.notifyDataSetChanged();
                    this.activity.mainListView.invalidateViews();
                    // Example: losing the only stored group gives a size of 0, so group_registered
                    // becomes false before the commit and the confirm dialog receives 0.
                    if (groups.size() == 0) {
                        editor.putBoolean("group_registered", false);
                    }
                    editor.remove("current_group_id");
                    editor.commit();
                    if (response.getErrorCode() == 32) {
                        this.activity.confirmDeleteGroup(groups.size());
                    } else if (response.getErrorCode() == 51) {
                        this.activity.confirmLeaveGroup(groups.size());
                    }
                } else if (this.activity.visible && response.getState() != ResponseState.INTERRUPTED) {
                    Toast.makeText(this.activity, R.string.toast_message_refresh_failure, 0).show();
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_MEMBER_TIMELINE) {
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }
                // loadingMore is cleared on every timeline response, success or not, before
                // any parsing.
                this.activity.loadingMore = false;
                if (response.isCompleted()) {
                    editor.putString("last_refresh_date", ZonUtils.formatDate(new Date()));
                    editor.commit();
                    DataManager manager = new DataManager(this.activity);
                    TempStatusManager manager3 = new TempStatusManager(this.activity);
                    // A fresh load replaces the timeline and resets onlyFirstTime, while a load-more
                    // appends to what is already there.
                    if (!this.activity.fromMore) {
                        manager.clearTimelineMembers();
                        this.activity.onlyFirstTime = false;
                    }
                    // As in the member-list branch, these stay outside the try so the preference,
                    // group and download steps still run after a parse failure.
                    boolean updateProfileImage = false;
                    String group_id = null;
                    String group_name = null;
                    boolean is_allow_join = false;
                    String image_id = null;
                    String grp_update_date = null;
                    int chattyProbability = 0;
                    int chattyDuration = 0;
                    try {
                        JSONObject data = object.getJSONObject("data");
                        JSONArray member = data.getJSONArray("member");
                        JSONArray timeline = data.getJSONArray("timeline");
                        JSONObject group = data.getJSONObject("group");
                        ZonLogger.logVerbose("MainActivity", "group:" + group.toString());
                        group_id = group.getString("group_id");
                        group_name = group.getString("group_name");
                        is_allow_join = group.getInt("is_allow_join") == 1;
                        image_id = (group.isNull("image_id") || group.getInt("image_id") <= 0) ? null : group.getString("image_id");
                        grp_update_date = !group.isNull("grp_update_date") ? group.getString("grp_update_date") : null;
                        JSONObject game_ = data.getJSONObject("gaming");
                        chattyProbability = game_.getInt("icon_speak_probability");
                        chattyDuration = game_.getInt("icon_display_seconds");
                        // A profile-only update, so status, read and comment fields in member rows
                        // are not touched by a timeline load. The member loop here also never
                        // reads who_read.
                        for (int i = 0; i < member.length(); i++) {
                            JSONObject memberJson = member.getJSONObject(i);
                            String member_member_id = memberJson.getString("member_id");
                            String member_nickname = memberJson.getString("nickname");
                            manager.insertMemberAndGroupMember(member_member_id, ZonUtils.htmlToText(member_nickname), group_id);
                            String member_greeting = !memberJson.isNull("greeting") ? memberJson.getString("greeting") : null;
                            int prof_image_type = !memberJson.isNull("prof_image_type") ? memberJson.getInt("prof_image_type") : 0;
                            String member_prof_image_id = !memberJson.isNull("prof_image_id") ? memberJson.getString("prof_image_id") : null;
                            String member_prof_update_date = !memberJson.isNull("prof_update_date") ? memberJson.getString("prof_update_date") : null;
                            int prof_org_img_exists = !memberJson.isNull("prof_org_img_exists") ? memberJson.getInt("prof_org_img_exists") : -1;
                            manager.updateMemberProfile(member_member_id, ZonUtils.htmlToText(member_nickname), ZonUtils.htmlToText(member_greeting), prof_image_type, member_prof_image_id, prof_org_img_exists, null);
                            DocumentRecord profile = manager.getMember(member_member_id);
                            Date prof_update_date = ZonUtils.parseDateWithFormats(member_prof_update_date);
                            // Same profile-image rule as the member list: type 1 with a parsed
                            // date unequal to createdAt queues a download and sets
                            // updateProfileImage.
                            if (prof_image_type == 1 && prof_update_date != null && !prof_update_date.equals(profile.getCreatedAt())) {
                                ZonLogger.logDebug("MainActivity", "profile image update:" + member_prof_update_date);
                                updateProfileImage = true;
                                manager.addDownloadImage(member_prof_image_id, member_member_id, member_prof_update_date, null, null);
                            }
                        }
                        // A status of our own that is still pending for this group is shown in the timeline
                        JSONObject myStatus2 = manager3.readStatus();
                        String temp_unique_code;
                        // The pending status is added as a temporary timeline row before the
                        // server entries, and its unique_code is kept so the server's copy can be
                        // recognized below. status_id, update_date and unique_code use getString,
                        // so a pending status without them aborts the parse through the catch.
                        if (myStatus2 != null && manager3.hasGroupId(myStatus2, group_id)) {
                            String status_id = myStatus2.getString("status_id");
                            String temp_member_update_date = myStatus2.getString("update_date");
                            String temp_member_message = !myStatus2.isNull("message") ? myStatus2.getString("message") : null;
                            String temp_member_image_id = !myStatus2.isNull("image_id") ? myStatus2.getString("image_id") : null;
                            String temp_member_image_kind = !myStatus2.isNull("image_kind") ? myStatus2.getString("image_kind") : null;
                            temp_unique_code = myStatus2.getString("unique_code");
                            manager.addTemporaryTimelineMember(this.activity.userId, status_id, temp_member_message, temp_member_image_id, temp_member_image_kind, temp_member_update_date);
                        } else {
                            temp_unique_code = null;
                        }
                        // Required entry fields are read with getString and getInt and throw when
                        // absent. Only message, image_id and image_kind may be null.
                        for (int i = 0; i < timeline.length(); i++) {
                            JSONObject memberJson = timeline.getJSONObject(i);
                            String member_member_id2 = memberJson.getString("member_id");
                            String member_status_id3 = memberJson.getString("status_id");
                            String member_update_date3 = memberJson.getString("update_date");
                            String member_message3 = !memberJson.isNull("message") ? memberJson.getString("message") : null;
                            String member_image_id3 = !memberJson.isNull("image_id") ? memberJson.getString("image_id") : null;
                            String member_image_kind3 = !memberJson.isNull("image_kind") ? memberJson.getString("image_kind") : null;
                            String member_parent_id3 = memberJson.getString("parent_id");
                            int member_read_status = memberJson.getInt("is_read");
                            int member_comment_cnt3 = memberJson.getInt("comment_cnt");
                            int read_member_cnt = memberJson.getInt("read_member_cnt");
                            String member_unique_code = memberJson.getString("unique_code");
                            // Example: a pending unique_code u1 and an entry with unique_code u1
                            // take the else branch, which copies the server's parent_id, image and
                            // date onto our own member and the temporary row. Every other entry,
                            // or every entry when nothing is pending, is stored as a regular
                            // timeline row.
                            if (temp_unique_code == null || !temp_unique_code.equals(member_unique_code)) {
                                // An entry reported unread (is_read 0) is stored as read when a
                                // local read record already exists for this post.
                                if (member_read_status == 0 && manager.isReadInfoExists(member_parent_id3, group_id, member_member_id2)) {
                                    member_read_status = 1;
                                }
                                boolean hasEnoughComments2 = false;
                                // Comment sufficiency is only checked while no lastRequestId is
                                // set; otherwise false is stored.
                                if (this.activity.lastRequestId == null) {
                                    hasEnoughComments2 = manager.hasEnoughComments(group_id, member_parent_id3, member_comment_cnt3);
                                }
                                // The message is converted to plain text, and any nonzero read
                                // status, promoted ones included, becomes true.
                                manager.addTimelineMember(member_parent_id3, member_member_id2, member_status_id3, member_update_date3, ZonUtils.htmlToText(member_message3), member_image_id3, member_image_kind3, member_read_status != 0, member_comment_cnt3, hasEnoughComments2, read_member_cnt);
                            } else {
                                // Only the update date, parent id, image id and kind carry values
                                // in this call. Every other argument is null, -1, 0 or false.
                                manager.updateMemberFull(this.activity.userId, null, null, null, -1, null, -1, null, member_update_date3, null, member_parent_id3, member_image_id3, member_image_kind3, -1, 0, false, false);
                                manager.updateTimelineMember(this.activity.userId, member_parent_id3, member_image_id3, member_image_kind3, member_update_date3);
                                // The temp directory is cleared only after the server's copy of
                                // the pending status has been matched.
                                manager3.clearTempDir();
                            }
                        }
                        // Old comments are trimmed only on a fresh load. A load-more leaves the
                        // comment rows as they are.
                        if (!this.activity.fromMore) {
                            ArrayList<String> commentParentIds = manager.getCommentParentIds(group_id, 50);
                            manager.deleteOldComments(group_id, commentParentIds);
                        }
                        // An empty page on load-more sets onlyFirstTime to true, while a fresh
                        // load has already reset it to false above.
                        if (this.activity.fromMore && timeline.length() == 0) {
                            this.activity.onlyFirstTime = true;
                        }
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                    // Same positive-only rule for the chatty values as in the member-list branch.
                    if (chattyProbability > 0) {
                        editor.putInt("chatty_character_probability", chattyProbability);
                        editor.commit();
                    }
                    if (chattyDuration > 0) {
                        editor.putInt("chatty_character_duration", chattyDuration);
                        editor.commit();
                    }
                    // Group update, image download, downloader start and pending-queue start
                    // mirror the member-list branch step for step.
                    UserAccount group2 = manager.getGroup(group_id);
                    boolean updateGroupImage = false;
                    if (group2 != null) {
                        boolean groupUpdate = false;
                        if (image_id != null && grp_update_date != null && !grp_update_date.equals(ZonUtils.formatDate(group2.getLastLogin()))) {
                            groupUpdate = true;
                        }
                        manager.updateGroup(group_id, Html.fromHtml(group_name).toString(), is_allow_join, image_id, groupUpdate ? null : grp_update_date);
                        this.activity.groupName = Html.fromHtml(group_name).toString();
                        this.activity.allowJoin = is_allow_join;
                        if (groupUpdate) {
                            manager.addDownloadImage(image_id, null, null, group_id, grp_update_date);
                            updateGroupImage = true;
                        }
                        this.activity.updateTitle();
                        this.activity.updateGroupImage();
                    }
                    if (updateProfileImage || updateGroupImage) {
                        if (this.activity.imageDownloader != null) {
                            this.activity.imageDownloader.start();
                        }
                    }
                    if (this.activity.queueEnabled && this.activity.pendingQueue != null) {
                        this.activity.pendingQueue.start(group_id);
                    }
                    // After the refresh, a fresh load moves the list selection to the first item
                    // after the header, while a load-more keeps the current position.
                    this.activity.refreshList();
                    if (!this.activity.fromMore) {
                        this.activity.mainListView.setSelectionAfterHeaderView();
                    }
                } else if (response.getState() == ResponseState.ZON_ERROR && (response.getErrorCode() == 32 || response.getErrorCode() == 51)) {
                    DataManager manager = new DataManager(this.activity);
                    manager.deleteGroup(this.activity.groupId);
                    ArrayList<UserAccount> groups2 = manager.getGroups();
                    this.activity.listAdapter.clear();
                    this.activity.listAdapter.notifyDataSetChanged();
                    this.activity.mainListView.invalidateViews();
                    if (groups2.size() == 0) {
                        editor.putBoolean("group_registered", false);
                    }
                    editor.remove("current_group_id");
                    editor.commit();
                    if (response.getErrorCode() == 32) {
                        this.activity.confirmDeleteGroup(groups2.size());
                    } else if (response.getErrorCode() == 51) {
                        this.activity.confirmLeaveGroup(groups2.size());
                    }
                } else if (this.activity.visible && response.getState() != ResponseState.INTERRUPTED) {
                    Toast.makeText(this.activity, R.string.toast_message_refresh_failure, 0).show();
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_STATUS) {
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }
                if (response.isCompleted()) {
                    new DataManager(this.activity).deleteTimelineMembers(request.getParam("parent_id"));
                    this.activity.refreshList();
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_POSTED_GROUP_LIST) {
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }
                if (response.isCompleted()) {
                    try {
                        JSONArray group2 = object.getJSONObject("data").getJSONArray("group");
                        ArrayList<UserAccount> accountList = new ArrayList<>();
                        for (int i2 = 0; i2 < group2.length(); i2++) {
                            JSONObject groupData = group2.getJSONObject(i2);
                            accountList.add(new UserAccount(groupData.getString("group_id"), groupData.getString("group_name")));
                        }
                        // Example: a list holding only the current group's id does nothing, and a
                        // list holding one other group shows a confirm dialog with that group's
                        // name, with ChangeGroupListener handling OK. An empty list also does
                        // nothing.
                        if (accountList.size() > 1) {
                            this.activity.showGroupSelector(accountList);
                        } else if (accountList.size() == 1) {
                            UserAccount account = accountList.get(0);
                            if (!this.activity.groupId.equals(account.getId())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                                builder.setTitle(R.string.dialog_title_confirm);
                                builder.setMessage(this.activity.getString(R.string.dialog_message_confirm_change_group, new Object[]{account.getName()}));
                                builder.setPositiveButton(android.R.string.ok, new ChangeGroupListener(this, account));
                                // Cancel has no listener, so it only closes the dialog and leaves
                                // the current group in place.
                                builder.setNegativeButton(android.R.string.cancel, null);
                                builder.show();
                            }
                        }
                    } catch (JSONException e22) {
                        e22.printStackTrace();
                    }
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_STATUS_HISTORY) {
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }
                if (response.isCompleted()) {
                    try {
                        JSONArray historyListArray = object.getJSONObject("data").getJSONArray("history");
                        // An empty history array shows nothing, and a JSON error from a missing
                        // field is caught and only printed.
                        if (historyListArray != null && historyListArray.length() > 0) {
                            DataManager manager2 = new DataManager(this.activity);
                            JSONObject historyJson = historyListArray.getJSONObject(0);
                            DocumentRecord self2 = manager2.getMember(this.activity.userId);
                            // The record's setters carry the status: updatedAt holds the parsed
                            // update_date, url the parent_id, code the status_id, name the message
                            // and phone the image id, with message and image id possibly null.
                            self2.setUpdatedAt(ZonUtils.parseDateWithFormats(historyJson.getString("update_date")));
                            self2.setUrl(historyJson.getString("parent_id"));
                            self2.setCode(historyJson.getString("status_id"));
                            String status_message = !historyJson.isNull("message") ? historyJson.getString("message") : null;
                            String status_image_id = !historyJson.isNull("image_id") ? historyJson.getString("image_id") : null;
                            self2.setName(status_message);
                            self2.setPhone(status_image_id);
                            this.activity.showMemberStatus(self2);
                        }
                    } catch (JSONException e222) {
                        e222.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the flag that onRequest sets and onResponse clears. It is true from a request's
     * start until the next response arrives, whichever request that response belongs to.
     */
    @Override
    protected boolean onTransfer(TransferInfo transferInfo) {
        return this.activity.loading;
    }
}
