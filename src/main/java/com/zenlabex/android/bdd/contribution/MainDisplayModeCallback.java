/*
 * Handles the request lifecycle for SettingMainDisplayModeActivity. onRequest shows a spinner
 * dialog stored on the activity, onTransfer reports false once that dialog is cancelled, and
 * onResponse dismisses the dialog and acts on the result. Error code 700 opens the update-required
 * screen and 19 opens login, and both finish the activity with result 9999. For the member-list
 * and timeline endpoints, a completed response rebuilds the local member, comment, read-state and
 * group rows from the JSON, stores the gaming values in the default SharedPreferences and calls
 * saveAndFinish. Errors 32 and 51 drop the current group and show a dialog instead. The cancelled
 * flag is shared with DialogCancelListener, which is the only code here that sets it to true.
 */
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
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.NoticeItem;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MainDisplayModeCallback extends RequestInterceptor {

    final SettingMainDisplayModeActivity activity;
    /**
     * Set to false at the start of every request and to true by DialogCancelListener. onTransfer
     * returns its negation.
     */
    boolean cancelled = false;

    MainDisplayModeCallback(SettingMainDisplayModeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        // Cleared first so that a cancel from an earlier request does not make onTransfer refuse
        // this one.
        cancelled = false;
        // The dialog is built only while the activity's field is null. Non-700/19 responses null
        // the field after dismissing it, so the next request builds a fresh dialog. The 700 and 19
        // paths only dismiss it, because the activity finishes.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            // The cancel listener ties this dialog to this callback, so cancelling it flips the
            // cancelled flag read by onTransfer.
            activity.progressDialog.setOnCancelListener(new DialogCancelListener(this));
        }
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // Code 700 is checked before the endpoint, so it applies to every request made through
        // this callback. Both fields are read inside one try: if update_url is missing, getString
        // throws, message keeps whatever optString returned, url stays null, and the update screen
        // is still launched.
        if (response.getErrorCode() == 700) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }

            JSONObject json = response.getJson();

            String message = null;
            String url = null;
            try {
                message = json.optString("message", null);
                url = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SplashActivity.launchUpdateRequired(activity, message, url);
            // The result code is set before finish so the calling screen receives 9999 for both
            // the update and login redirects.
            activity.setResult(9999);
            activity.finish();
            return;
        } else if (response.getErrorCode() == 19) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(activity, true);
            activity.setResult(9999);
            activity.finish();
            return;
        }

        // The JSON and one preferences editor are taken once and shared by every branch of both
        // endpoints below.
        JSONObject json = response.getJson();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        // Nulling the field after dismissing it lets the next onRequest create and show a new
        // dialog.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_MEMBER_LIST) {
            if (response.isCompleted()) {
                // The refresh date is committed before any parsing, so it is stored even when a
                // later JSONException aborts the update.
                editor.putString("last_refresh_date", ZonUtils.formatDate(new Date()));
                editor.commit();

                DataManager dm = new DataManager(activity);
                TempStatusManager tmgr = new TempStatusManager(activity);

                // Existing group members are removed using the activity's currentGroupId before
                // any rows are inserted from the response. The later inserts use the group_id
                // parsed from the JSON.
                dm.deleteGroupMembers(activity.currentGroupId);
                String groupId = null;
                String groupName = null;
                boolean isAllowJoin = false;
                String groupImageId = null;
                String groupUpdateDate = null;
                // Set only when the current user's id appears in the member array. Only then is
                // the local group row updated after parsing.
                boolean userFound = false;
                int positiveProbability = 0;
                int disappearSeconds = 0;
                try {
                    JSONObject data = json.getJSONObject("data");
                    JSONArray members = data.getJSONArray("member");
                    JSONArray notices = data.getJSONArray("notice");

                    JSONObject group = data.getJSONObject("group");
                    groupId = group.getString("group_id");
                    groupName = group.getString("group_name");
                    // Only an is_allow_join of exactly 1 means joining is allowed; any other
                    // integer gives false.
                    isAllowJoin = (group.getInt("is_allow_join") == 1) ? true : false;
                    // A null or non-positive image_id leaves groupImageId null. For example, 0
                    // gives no id, so no group image download can be queued later.
                    if (!group.isNull("image_id") && group.getInt("image_id") > 0) {
                        groupImageId = group.getString("image_id");
                    }
                    if (!group.isNull("grp_update_date")) {
                        groupUpdateDate = group.getString("grp_update_date");
                    }

                    JSONObject gaming = data.getJSONObject("gaming");
                    // Both gaming values are read with getInt, so a missing key throws and
                    // abandons the whole parse with an error dialog.
                    positiveProbability = gaming.getInt("icon_speak_probability");
                    disappearSeconds = gaming.getInt("icon_display_seconds");

                    for (int j = 0; j < members.length(); j++) {
                        JSONObject member = members.getJSONObject(j);

                        String memberId = member.getString("member_id");
                        String memberName = member.getString("nickname");

                        // Every member is inserted and linked to the group first, so the later
                        // updates always have a row to write to.
                        dm.insertMemberAndGroupMember(memberId, ZonUtils.htmlToText(memberName), groupId);
                        // For the current user, a temporarily saved status for this group replaces
                        // the server's status. The continue then skips the server profile,
                        // read-state, image and pruning steps for that member only.
                        if (activity.userId.equals(memberId)) {
                            userFound = true;

                            JSONObject status = tmgr.readStatus();
                            if (status != null && tmgr.hasGroupId(status, groupId)) {
                                // 一時保存済のステータスを反映
                                String statusId = null;
                                if (!status.isNull("status_id")) {
                                    statusId = status.getString("status_id");
                                }
                                String message = null;
                                if (!status.isNull("message")) {
                                    message = status.getString("message");
                                }
                                String imageId = null;
                                if (!status.isNull("image_id")) {
                                    imageId = status.getString("image_id");
                                }
                                String imageKind = null;
                                if (!status.isNull("image_kind")) {
                                    imageKind = status.getString("image_kind");
                                }
                                String updateDateString = null;
                                if (!status.isNull("update_date")) {
                                    updateDateString = status.getString("update_date");
                                }

                                dm.updateMemberStatus(memberId, statusId, message, imageId, imageKind, updateDateString);
                                userFound = true;
                                continue;
                            }
                        }

                        // Optional member fields fall back to defaults when absent or JSON null:
                        // strings to null, imageKind and commentCount to 0, and profOrgImgExists
                        // to -1.
                        String profile = null;
                        if (!member.isNull("greeting")) {
                            profile = member.getString("greeting");
                        }
                        String statusId = null;
                        if (!member.isNull("status_id")) {
                            statusId = member.getString("status_id");
                        }
                        String updateDateString = null;
                        if (!member.isNull("update_date")) {
                            updateDateString = member.getString("update_date");
                        }
                        String message = null;
                        if (!member.isNull("message")) {
                            message = member.getString("message");
                        }
                        int imageKind = 0;
                        if (!member.isNull("prof_image_type")) {
                            imageKind = member.getInt("prof_image_type");
                        }
                        String profImageId = null;
                        if (!member.isNull("prof_image_id")) {
                            profImageId = member.getString("prof_image_id");
                        }
                        String statusImageId = null;
                        if (!member.isNull("image_id")) {
                            statusImageId = member.getString("image_id");
                        }
                        String statusImageKind = null;
                        if (!member.isNull("image_kind")) {
                            statusImageKind = member.getString("image_kind");
                        }
                        String parentId = null;
                        if (!member.isNull("parent_id")) {
                            parentId = member.getString("parent_id");
                        }
                        String profUpdateDate = null;
                        if (!member.isNull("prof_update_date")) {
                            profUpdateDate = member.getString("prof_update_date");
                        }
                        int commentCount = 0;
                        if (!member.isNull("comment_cnt")) {
                            commentCount = member.getInt("comment_cnt");
                        }
                        int profOrgImgExists = -1;
                        if (!member.isNull("prof_org_img_exists")) {
                            profOrgImgExists = member.getInt("prof_org_img_exists");
                        }

                        // Walks who_read for this member's status. The current user's entry
                        // supplies isRead. Entries for other users, excluding the member themself,
                        // become read-member and comment-member rows. Every reader id, including
                        // these two, is collected for the pruning calls after the loop.
                        ArrayList<String> readMembers = new ArrayList<String>();
                        // A value of -1 means the current user had no who_read entry for this
                        // status.
                        int isRead = -1;
                        JSONArray who_read = member.getJSONArray("who_read");
                        for (int k = 0; k < who_read.length(); k++) {
                            JSONObject job2 = who_read.getJSONObject(k);
                            String readMemberId = job2.getString("member_id");
                            // All four who_read fields are required; a missing one throws
                            // JSONException and aborts the whole member-list update.
                            int itemIsRead = job2.getInt("read_status");
                            String readDate = job2.getString("last_comment_date");
                            String lastBrowseDate = job2.getString("read_date");
                            if (activity.userId.equals(readMemberId)) {
                                isRead = itemIsRead;
                            } else {
                                if (!memberId.equals(readMemberId)) {
                                    // An entry whose read_status is -1 is not recorded as a read
                                    // member, but it can still update comment-member data below.
                                    if (itemIsRead != -1) {
                                        dm.addReadMember(groupId, parentId, readMemberId, lastBrowseDate, true, false);
                                    }
                                    // A non-empty last_comment_date ensures a comment-member row
                                    // exists. Its shown state is then reset to STATUS_ABSENT only
                                    // when the stored date is missing or differs. For example,
                                    // stored "a" and received "a" leave it unchanged, while stored
                                    // "a" and received "b" reset it.
                                    if (readDate != null && readDate.length() > 0) {
                                        dm.insertCommentMember(groupId, parentId, readMemberId);
                                        String savedLastBrowseDate = dm.getCommentMemberUpdateDate(groupId, parentId, readMemberId);
                                        if (savedLastBrowseDate == null || !readDate.equals(savedLastBrowseDate)) {
                                            dm.updateReadMemberShown(groupId, parentId, readMemberId, readDate, NoticeItem.STATUS_ABSENT);
                                        }
                                    }
                                }

                            }
                            readMembers.add(readMemberId);
                        }

                        ZonLogger.logError("SettingMainDisplayModeActivity", "member:" + memberId + ",comment:" + commentCount);
                        // The local comment check is made against the server's comment count, and
                        // its answer is stored as the member's isNeedLoadHistory flag.
                        boolean isNeedLoadHistory = dm.hasEnoughComments(groupId, parentId, commentCount);

                        // When the current user had no who_read entry but local read info exists
                        // for this status, the member is treated as unread (0) rather than unknown
                        // (-1).
                        if (isRead == -1 && dm.isReadInfoExists(parentId, groupId, memberId)) {
                            isRead = 0;
                        }

                        String _memberName = ZonUtils.htmlToText(memberName);
                        profile = ZonUtils.htmlToText(profile);
                        // Missing status image id and kind are stored as empty strings rather than
                        // null.
                        if (statusImageId == null) {
                            statusImageId = "";
                        }
                        if (statusImageKind == null) {
                            statusImageKind = "";
                        }

                        // The final false marks this as a group member row. The notice loop passes
                        // true for company rows.
                        dm.updateMemberFull(memberId, _memberName, profile, statusId, imageKind, profImageId, profOrgImgExists, null, updateDateString, message, parentId, statusImageId, statusImageKind, isRead, commentCount, isNeedLoadHistory, false);

                        // The member row is re-read after the update. A profile image download is
                        // queued only when the image kind is 1 and the parsed prof_update_date
                        // differs from the row's created-at value, so an unchanged date queues
                        // nothing.
                        DocumentRecord record = dm.getMember(memberId);
                        Date newProfUpdateDate = ZonUtils.parseDateWithFormats(profUpdateDate);
                        if (imageKind == 1 && newProfUpdateDate != null && !newProfUpdateDate.equals(record.getCreatedAt())) {
                            ZonLogger.logDebug("SettingMainDisplayModeActivity", "profile image update:" + profUpdateDate);

                            dm.addDownloadImage(profImageId, memberId, profUpdateDate, null, null);
                        }

                        // Read and comment rows for this status whose reader ids were not in this
                        // response are removed, so the local lists match the server's who_read.
                        dm.deleteUnavailableReadMembers(groupId, parentId, readMembers, false);

                        dm.deleteUnavailableCommentMembers(groupId, parentId, readMembers);
                    }

                    // Only the ids of the 50 most recent statuses are passed to deleteOldComments.
                    ArrayList<String> ids = dm.getCommentParentIds(groupId, 50);
                    dm.deleteOldComments(groupId, ids);

                    // The list is emptied here; the variable is later reassigned from
                    // getCompanyCommentParentIds for the company comment cleanup.
                    ids.clear();

                    // Notices repeat the member handling using company_id and company_name.
                    // Differences: there is no greeting, temporary status or profOrgImgExists;
                    // company-specific comment checks and cleanup are used; and only read members
                    // are pruned.
                    for (int j = 0; j < notices.length(); j++) {
                        JSONObject notice = notices.getJSONObject(j);
                        String memberId = notice.getString("company_id");
                        String memberName = notice.getString("company_name");

                        dm.insertMemberAndGroupMember(memberId, ZonUtils.htmlToText(memberName), groupId);
                        String statusId = null;
                        if (!notice.isNull("status_id")) {
                            statusId = notice.getString("status_id");
                        }
                        String updateDateString = null;
                        if (!notice.isNull("update_date")) {
                            updateDateString = notice.getString("update_date");
                        }
                        String message = null;
                        if (!notice.isNull("message")) {
                            message = notice.getString("message");
                        }
                        int imageKind = 0;
                        if (!notice.isNull("prof_image_type")) {
                            imageKind = notice.getInt("prof_image_type");
                        }
                        String profImageId = null;
                        if (!notice.isNull("prof_image_id")) {
                            profImageId = notice.getString("prof_image_id");
                        }
                        String statusImageId = null;
                        if (!notice.isNull("image_id")) {
                            statusImageId = notice.getString("image_id");
                        }
                        String statusImageKind = null;
                        if (!notice.isNull("image_kind")) {
                            statusImageKind = notice.getString("image_kind");
                        }
                        String parentId = null;
                        if (!notice.isNull("parent_id")) {
                            parentId = notice.getString("parent_id");
                        }
                        String profUpdateDate = null;
                        if (!notice.isNull("prof_update_date")) {
                            profUpdateDate = notice.getString("prof_update_date");
                        }
                        int commentCount = 0;
                        if (!notice.isNull("comment_cnt")) {
                            commentCount = notice.getInt("comment_cnt");
                        }

                        ArrayList<String> readMembers = new ArrayList<String>();
                        int isRead = -1;
                        JSONArray who_read = notice.getJSONArray("who_read");
                        for (int k = 0; k < who_read.length(); k++) {
                            JSONObject job2 = who_read.getJSONObject(k);
                            String readMemberId = job2.getString("member_id");
                            int itemIsRead = job2.getInt("read_status");
                            String readDate = job2.getString("last_comment_date");
                            String lastBrowseDate = job2.getString("read_date");
                            if (activity.userId.equals(readMemberId)) {
                                isRead = itemIsRead;
                            } else {
                                if (!memberId.equals(readMemberId)) {
                                    if (itemIsRead != -1) {
                                        // The trailing true selects the company form of the
                                        // read-member row, matching the true passed to
                                        // updateMemberFull for notices.
                                        dm.addReadMember(groupId, parentId, readMemberId, lastBrowseDate, true, true);
                                    }
                                    if (readDate != null && readDate.length() > 0) {
                                        dm.insertCommentMember(groupId, parentId, readMemberId);
                                        String savedLastBrowseDate = dm.getCommentMemberUpdateDate(groupId, parentId, readMemberId);
                                        if (savedLastBrowseDate == null || !readDate.equals(savedLastBrowseDate)) {
                                            dm.updateReadMemberShown(groupId, parentId, readMemberId, readDate, NoticeItem.STATUS_ABSENT);
                                        }
                                    }
                                }

                            }
                            readMembers.add(readMemberId);
                        }

                        ZonLogger.logError("SettingMainDisplayModeActivity", "member:" + memberId + ",comment:" + commentCount);
                        // Company statuses use their own comment-count check instead of
                        // hasEnoughComments.
                        boolean isNeedLoadHistory = dm.hasEnoughCompanyComments(groupId, parentId, commentCount);

                        if (isRead == -1 && dm.isReadInfoExists(parentId, groupId, memberId)) {
                            isRead = 0;
                        }

                        String _memberName = ZonUtils.htmlToText(memberName);
                        if (statusImageId == null) {
                            statusImageId = "";
                        }
                        if (statusImageKind == null) {
                            statusImageKind = "";
                        }

                        // Company rows get no profile text, profOrgImgExists is -1, and the last
                        // flag is true.
                        dm.updateMemberFull(memberId, _memberName, null, statusId, imageKind, profImageId, -1, null, updateDateString, message, parentId, statusImageId, statusImageKind, isRead, commentCount, isNeedLoadHistory, true);

                        DocumentRecord record = dm.getMember(memberId);
                        Date newProfUpdateDate = ZonUtils.parseDateWithFormats(profUpdateDate);
                        if (imageKind == 1 && newProfUpdateDate != null && !newProfUpdateDate.equals(record.getCreatedAt())) {
                            ZonLogger.logDebug("SettingMainDisplayModeActivity", "profile image update:" + profUpdateDate);
                            dm.addDownloadImage(profImageId, memberId, profUpdateDate, null, null);
                        }

                        dm.deleteUnavailableReadMembers(groupId, parentId, readMembers, true);
                    }
                    // Company comments are pruned the same way as member comments, keeping the ids
                    // of the 50 most recent company statuses.
                    ids = dm.getCompanyCommentParentIds(groupId, 50);
                    dm.deleteOldCompanyComments(groupId, ids);
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.showError(R.string.dialog_message_change_main_display_mode_failure);
                    return;
                }
                // Zero or negative values keep the stored setting.
                if (positiveProbability > 0) {
                    editor.putInt("chatty_character_probability", positiveProbability);
                    editor.commit();
                }
                if (disappearSeconds > 0) {
                    editor.putInt("chatty_character_duration", disappearSeconds);
                    editor.commit();
                }
                // The group row is written only when the current user appeared in the member
                // array, so a response without the user leaves the stored group untouched.
                if (userFound) {
                    UserAccount account = dm.getGroup(groupId);
                    boolean isUpdate = false;
                    // A new group image is assumed when an image id exists and grp_update_date
                    // differs from the stored group's formatted last-login date. In that case the
                    // date is written as null now and passed with the download request instead.
                    // Otherwise it is stored directly.
                    if (groupImageId != null && groupUpdateDate != null && !groupUpdateDate.equals(ZonUtils.formatDate(account.getLastLogin()))) {
                        isUpdate = true;
                    }
                    // Html.fromHtml turns any markup or entities in the group name into plain text
                    // before it is stored.
                    dm.updateGroup(groupId, Html.fromHtml(groupName).toString(), isAllowJoin, groupImageId, isUpdate ? null : groupUpdateDate);
                    if (isUpdate) {
                        dm.addDownloadImage(groupImageId, null, null, groupId, groupUpdateDate);
                    }
                }
                // Called only after a fully parsed response and all local writes.
                activity.saveAndFinish();
            } else if (response.getState() == ResponseState.ZON_ERROR && (response.getErrorCode() == 32 || response.getErrorCode() == 51)) {
                DataManager dm = new DataManager(activity);
                dm.deleteGroup(activity.currentGroupId);

                ArrayList<String> groupIds = dm.getGroups();

                if (groupIds.size() == 0) {
                    // 未所属状態の場合のみフラグを下す
                    editor.putBoolean("group_registered", false);
                }

                // The current group id is removed in both cases. It is committed together with the
                // group_registered flag when that flag was set above.
                editor.remove("current_group_id");
                editor.commit();

                // The remaining group count is passed to the dialog: 32 shows the deleted-group
                // dialog and 51 shows the left-group dialog.
                if (response.getErrorCode() == 32) {
                    activity.showDeleteGroupDialog(groupIds.size());
                } else if (response.getErrorCode() == 51) {
                    activity.showLeaveGroupDialog(groupIds.size());
                }
            } else if (response.getState() != ResponseState.INTERRUPTED) {
                activity.showError(R.string.dialog_message_change_main_display_mode_failure);
            }
        } else if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_MEMBER_TIMELINE) {
            if (response.isCompleted()) {
                editor.putString("last_refresh_date", ZonUtils.formatDate(new Date()));
                editor.commit();

                DataManager dm = new DataManager(activity);
                TempStatusManager tmgr = new TempStatusManager(activity);

                // All timeline rows are cleared, not just those of one group, before the response
                // is parsed.
                dm.clearTimelineMembers();
                String groupId = null;
                String groupName = null;
                boolean isAllowJoin = false;
                String groupImageId = null;
                String groupUpdateDate = null;
                int positiveProbability = 0;
                int disappearSeconds = 0;
                try {
                    JSONObject data = json.getJSONObject("data");
                    JSONArray members = data.getJSONArray("member");
                    JSONArray timeline = data.getJSONArray("timeline");

                    JSONObject group = data.getJSONObject("group");
                    // The whole group object is written to the log at error level on every
                    // timeline refresh.
                    ZonLogger.logError("SettingMainDisplayModeActivity", "group:" + group.toString());
                    groupId = group.getString("group_id");
                    groupName = group.getString("group_name");
                    isAllowJoin = (group.getInt("is_allow_join") == 1) ? true : false;
                    if (!group.isNull("image_id") && group.getInt("image_id") > 0) {
                        groupImageId = group.getString("image_id");
                    }
                    if (!group.isNull("grp_update_date")) {
                        groupUpdateDate = group.getString("grp_update_date");
                    }

                    JSONObject gaming = data.getJSONObject("gaming");
                    positiveProbability = gaming.getInt("icon_speak_probability");
                    disappearSeconds = gaming.getInt("icon_display_seconds");

                    // Members here only get their profile updated: name, greeting, image kind,
                    // image id and original-image flag. No status or read data is read from them.
                    for (int j = 0; j < members.length(); j++) {
                        JSONObject member = members.getJSONObject(j);

                        String memberId = member.getString("member_id");
                        String memberName = member.getString("nickname");

                        dm.insertMemberAndGroupMember(memberId, ZonUtils.htmlToText(memberName), groupId);

                        String profile = null;
                        if (!member.isNull("greeting")) {
                            profile = member.getString("greeting");
                        }
                        int imageKind = 0;
                        if (!member.isNull("prof_image_type")) {
                            imageKind = member.getInt("prof_image_type");
                        }
                        String profImageId = null;
                        if (!member.isNull("prof_image_id")) {
                            profImageId = member.getString("prof_image_id");
                        }
                        String profUpdateDate = null;
                        if (!member.isNull("prof_update_date")) {
                            profUpdateDate = member.getString("prof_update_date");
                        }
                        int profOrgImgExists = -1;
                        if (!member.isNull("prof_org_img_exists")) {
                            profOrgImgExists = member.getInt("prof_org_img_exists");
                        }
                        dm.updateMemberProfile(memberId, ZonUtils.htmlToText(memberName), ZonUtils.htmlToText(profile), imageKind, profImageId, profOrgImgExists, null);

                        DocumentRecord record = dm.getMember(memberId);
                        Date newProfUpdateDate = ZonUtils.parseDateWithFormats(profUpdateDate);
                        if (imageKind == 1 && newProfUpdateDate != null && !newProfUpdateDate.equals(record.getCreatedAt())) {
                            ZonLogger.logDebug("SettingMainDisplayModeActivity", "profile image update:" + profUpdateDate);

                            dm.addDownloadImage(profImageId, memberId, profUpdateDate, null, null);
                        }
                    }
                    // Unlike the member list, member_id, status_id, update_date, parent_id,
                    // is_read, comment_cnt and read_member_cnt are all required. A missing one
                    // throws and aborts the update.
                    for (int j = 0; j < timeline.length(); j++) {
                        JSONObject notice = timeline.getJSONObject(j);
                        String memberId = notice.getString("member_id");
                        String statusId = notice.getString("status_id");
                        String updateDateString = notice.getString("update_date");
                        String message = null;
                        if (!notice.isNull("message")) {
                            message = notice.getString("message");
                        }
                        String imageId = null;
                        if (!notice.isNull("image_id")) {
                            imageId = notice.getString("image_id");
                        }
                        String statusImageKind = null;
                        if (!notice.isNull("image_kind")) {
                            statusImageKind = notice.getString("image_kind");
                        }
                        String parentId = notice.getString("parent_id");
                        int isRead = notice.getInt("is_read");
                        int commentCount = notice.getInt("comment_cnt");
                        int readMemberCount = notice.getInt("read_member_cnt");

                        // The direction is opposite to the member-list branch: an unread entry (0)
                        // becomes read (1) when local read info exists. Any non-zero value is
                        // later passed as true.
                        if (isRead == 0 && dm.isReadInfoExists(parentId, groupId, memberId)) {
                            isRead = 1;
                        }
                        boolean isNeedLoadHistory = dm.hasEnoughComments(groupId, parentId, commentCount);

                        // The message is converted from HTML to plain text here, while the
                        // member-list branch stores it unconverted.
                        dm.addTimelineMember(parentId, memberId, statusId, updateDateString, ZonUtils.htmlToText(message), imageId, statusImageKind, (isRead != 0), commentCount, isNeedLoadHistory, readMemberCount);
                    }
                    // Only the ids of the 50 most recent statuses are kept when old comments are
                    // deleted, as in the member-list branch.
                    ArrayList<String> ids = dm.getCommentParentIds(groupId, 50);
                    dm.deleteOldComments(groupId, ids);

                    // The saved temporary status is applied after the timeline is rebuilt and is
                    // always written to activity.userId. Here status_id and update_date are
                    // required, while the member-list branch accepts them as null.
                    JSONObject status = tmgr.readStatus();
                    if (status != null && tmgr.hasGroupId(status, groupId)) {
                        // 一時保存済のステータスを反映
                        String statusId = status.getString("status_id");
                        String updateDateString = status.getString("update_date");
                        String message = null;
                        if (!status.isNull("message")) {
                            message = status.getString("message");
                        }
                        String statusImageId = null;
                        if (!status.isNull("image_id")) {
                            statusImageId = status.getString("image_id");
                        }
                        String statusImageKind = null;
                        if (!status.isNull("image_kind")) {
                            statusImageKind = status.getString("image_kind");
                        }
                        dm.updateMemberStatus(activity.userId, statusId, message, statusImageId, statusImageKind, updateDateString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    activity.showError(R.string.dialog_message_change_main_display_mode_failure);
                    return;
                }
                if (positiveProbability > 0) {
                    editor.putInt("chatty_character_probability", positiveProbability);
                    editor.commit();
                }
                if (disappearSeconds > 0) {
                    editor.putInt("chatty_character_duration", disappearSeconds);
                    editor.commit();
                }
                // Unlike the member-list branch, the group row is updated whenever it exists
                // locally; there is no userFound check.
                UserAccount account = dm.getGroup(groupId);
                boolean isUpdate = false;
                if (account != null) {
                    if (groupImageId != null && groupUpdateDate != null && !groupUpdateDate.equals(ZonUtils.formatDate(account.getLastLogin()))) {
                        isUpdate = true;
                    }
                    dm.updateGroup(groupId, Html.fromHtml(groupName).toString(), isAllowJoin, groupImageId, isUpdate ? null : groupUpdateDate);
                    if (isUpdate) {
                        dm.addDownloadImage(groupImageId, null, null, groupId, groupUpdateDate);
                    }
                }
                activity.saveAndFinish();
            } else if (response.getState() == ResponseState.ZON_ERROR && (response.getErrorCode() == 32 || response.getErrorCode() == 51)) {
                DataManager dm = new DataManager(activity);
                dm.deleteGroup(activity.currentGroupId);

                ArrayList<String> groupIds = dm.getGroups();

                if (groupIds.size() == 0) {
                    // 未所属状態の場合のみフラグを下す
                    editor.putBoolean("group_registered", false);
                }

                editor.remove("current_group_id");
                editor.commit();

                if (response.getErrorCode() == 32) {
                    activity.showDeleteGroupDialog(groupIds.size());
                } else if (response.getErrorCode() == 51) {
                    activity.showLeaveGroupDialog(groupIds.size());
                }
            } else if (response.getState() != ResponseState.INTERRUPTED) {
                activity.showError(R.string.dialog_message_change_main_display_mode_failure);
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // Returns false once the progress dialog has been cancelled during the current request.
        return !cancelled;
    }
}
