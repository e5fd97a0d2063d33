/*
 * Request interceptor for the notice screen that handles two endpoints: the notice list and the
 * detail of a single notice. onRequest creates or reshows a spinner dialog kept in the activity's
 * progressDialog, and onTransfer lets the transfer continue until NoticeProgressCancelListener
 * sets cancelled. onResponse first handles error code 700 (update screen) and 19 (login), both
 * finishing the activity. Otherwise a list response fills the activity's adapter with section
 * headers and their notices, and a detail response records the notice as read, refreshes the read
 * map and opens InformationActivity; failures are logged and shown in a dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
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
import com.zenlabex.android.bdd.zon.data.InformationItem;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

class NoticeListTaskCallback extends RequestInterceptor {

    final InformationListActivity activity;

    /**
     * Reset to false at the start of each request, so a cancel from an earlier dialog does not
     * stop the next request.
     */
    boolean cancelled = false;

    NoticeListTaskCallback(InformationListActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        this.cancelled = false;

        // A new dialog, with its own cancel listener, is built whenever the field is null; both
        // endpoint branches below clear the field after dismissing it, so each request gets a
        // fresh dialog.
        if (this.activity.progressDialog == null) {
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.activity.progressDialog.setMessage(activity.getResources().getText(
                    R.string.dialog_message_receive));
            this.activity.progressDialog.setCanceledOnTouchOutside(false);
            this.activity.progressDialog.show();
            this.activity.progressDialog
                    .setOnCancelListener(new NoticeProgressCancelListener(this));
        }
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        if (response.getErrorCode() == 700) {// AppUpdate Required
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            JSONObject json = response.getJson();
            String message = null;
            String updateUrl = null;
            try {
                // message falls back to null when absent; a missing update_url throws, and the
                // exception is only printed, which leaves updateUrl null for launchUpdateRequired.
                message = json.optString("message", null);
                updateUrl = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SplashActivity.launchUpdateRequired(this.activity, message, updateUrl);
            this.activity.finishWithSuccess();
        } else if (response.getErrorCode() == 19) {// Not Login
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(this.activity, true);
            this.activity.finishWithSuccess();
        } else {
            JSONObject json = response.getJson();
            if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_GET_JNOTICE_LIST) {// お知らせ一覧取得

                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }

                // The adapter is only appended to here, so items are added after whatever it
                // already holds.
                if (response.isCompleted()) {
                    try {
                        JSONObject dataObject = json.getJSONObject("data");
                        JSONArray noticeList = dataObject.getJSONArray("notice");
                        // Example: one notice titled A whose contents hold two entries, only one
                        // of which passes containsEnabledFlag, adds two adapter items: the header
                        // for A (null parent id, no date) and the passing entry.
                        for (int i = 0; i < noticeList.length(); i++) {
                            JSONObject noticeObject = noticeList.getJSONObject(i);
                            JSONArray contentsArray = noticeObject.getJSONArray("contents");

                            // 親データ
                            String parentTitle = noticeObject.getString("title");
                            // A header carries a null parent id and a null date; the adapter uses
                            // that to pick the section layout and to skip the badge, and the click
                            // listener uses it to ignore taps.
                            this.activity.adapter.add(new InformationItem(null, parentTitle, null));

                            // 子データ
                            for (int j = 0; j < contentsArray.length(); j++) {
                                JSONObject contentsObject = contentsArray.getJSONObject(j);
                                String osTypes = contentsObject.getString("os_types");
                                boolean containsAndroid = this.activity
                                        .containsEnabledFlag(osTypes);
                                // Entries whose os_types the activity does not accept are skipped,
                                // so a section can end up with only its header.
                                if (!containsAndroid) {
                                    continue;
                                }
                                Date date = ZonUtils.parseDateWithFormats(contentsObject
                                        .getString("update_date"));
                                InformationItem uncheckedItem = new InformationItem(
                                        contentsObject.getString("parent_id"),
                                        contentsObject.getString("title"), date);
                                this.activity.adapter.add(uncheckedItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    this.activity.adapter.notifyDataSetChanged();
                    this.activity.listView.invalidateViews();
                } else {
                    // Every failure state, including a user cancel, is logged and then leads to
                    // the confirm dialog.
                    switch (response.getState()) {
                        case INTERRUPTED:// キャンセル
                            ZonLogger.logDebug("InformationListActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR:// 接続エラー
                            ZonLogger.logDebug("InformationListActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR:// タイムアウトエラー
                            ZonLogger.logDebug("InformationListActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR:// HTTPエラー
                            ZonLogger.logDebug("InformationListActivity",
                                    "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR:// ZONエラー
                            ZonLogger.logDebug("InformationListActivity", "ZONエラー:"
                                    + response.getErrorCode() + "," + response.getMessage());
                            break;
                    }
                    this.activity.showConfirmDialog(R.string.dialog_message_get_notice_list_failure);
                }
            } else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_GET_JNOTICE_DETAIL) {

                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                    this.activity.progressDialog = null;
                }

                if (response.isCompleted()) {
                    // Empty defaults keep these values non-null for the read record and the intent
                    // extras if parsing fails partway.
                    String noticeId = "";
                    String title = "";
                    String content = "";
                    String creatDate = "";
                    try {
                        JSONObject dataObject = json.getJSONObject("data");
                        JSONObject contentObject = dataObject.getJSONObject("notice");

                        noticeId = contentObject.getString("parent_id");
                        title = contentObject.getString("title");
                        content = contentObject.getString("contents");
                        creatDate = contentObject.getString("update_date");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The notice is stored as read before the detail screen opens, and
                    // readStatusMap is replaced with the stored map so that the adapter's badge
                    // logic sees the change.
                    Date date = ZonUtils.parseDateWithFormats(creatDate);
                    DataManager dataManager = new DataManager(this.activity);
                    dataManager.addNoticeRead(noticeId, date);
                    this.activity.readStatusMap = dataManager.getNoticeReadMap();

                    Intent intent = new Intent(this.activity, InformationActivity.class);
                    // The section title is found from pageIndex, which
                    // InformationItemClickListener sets to the tapped row's position before the
                    // detail load.
                    intent.putExtra("title", activity.findParentTitle(activity.pageIndex));
                    intent.putExtra("content_title", title);
                    intent.putExtra("content_body", content);
                    intent.putExtra("content_date", date);
                    this.activity.startActivity(intent);

                    // Redrawing makes isNewItem run against the updated read map, so the badge on
                    // the row just opened goes away.
                    this.activity.adapter.notifyDataSetChanged();
                    this.activity.listView.invalidateViews();
                } else {
                    switch (response.getState()) {
                        case INTERRUPTED:// キャンセル
                            ZonLogger.logDebug("InformationListActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR:// 接続エラー
                            ZonLogger.logDebug("InformationListActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR:// タイムアウトエラー
                            ZonLogger.logDebug("InformationListActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR:// HTTPエラー
                            ZonLogger.logDebug("InformationListActivity",
                                    "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR:// ZONエラー
                            ZonLogger.logDebug("InformationListActivity", "ZONエラー:"
                                    + response.getErrorCode() + "," + response.getMessage());
                            break;
                    }
                    this.activity.showErrorDialog(R.string.dialog_message_get_notice_detail_failure);
                }
            }
        }

    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // The result depends only on the cancel flag; the transfer progress is not inspected.
        return !this.cancelled;
    }

}
