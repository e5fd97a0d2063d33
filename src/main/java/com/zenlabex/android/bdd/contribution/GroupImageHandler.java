/*
 * Waits for the result of extracting the status archive and, on success, rebuilds the stored
 * statuses from status/image.json. Message what 1 inserts one row per img entry, using the first
 * element of its group array. It then saves the check date and version, enables the ids in the
 * activity's statusImageList, and calls fetchStampImages to continue with stamps. A JSON error or
 * what -1 closes the progress dialog and shows the failure dialog; other values are only logged.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.os.Message;

import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonHandler;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画像を含むtarファイルの解凍完了を待つハンドラ
 */
class GroupImageHandler extends ZonHandler {
    /**
     * Supplied by the creator; only the status image version is written through it, and it is
     * committed at once.
     */
    private final SharedPreferences.Editor editor;
    final GroupListResponseHandler owner;

    /**
     * コンストラクタ
     */
    GroupImageHandler(GroupListResponseHandler owner,
            final SharedPreferences.Editor editor) {
        super();
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public void handleMessage(Message message) {
        ZonLogger.logError("GroupListActivity", "extracting...:" + message.what);
        if (message.what == 1) { // 解凍完了
            final DataManager um = new DataManager(owner.activity);
            FileManager fm = new FileManager(owner.activity);
            
            // Existing statuses are cleared before the file is read. If a JSON error occurs
            // partway, the rows inserted before it are cleared again and the failure is reported.
            um.clearStatuses();
            // 情報を読み込む
            JSONObject json = fm.readJsonFile(fm.ensureParentDir("status/image.json"));
            // Set only after the img array is found; the catch path returns before it is read.
            String verImg = null;
            try {
                JSONArray ja = json.getJSONArray("img");
                verImg = json.getString("version");
                for (int i = 0; i < ja.length(); i ++) {
                    JSONObject p = ja.getJSONObject(i); // status
                    int statusId = p.getInt("id");
                    String statusName = p.getString("name");
                    String statusImage = p.getString("file");

                    // Only the first group of each status is stored, and an empty group array
                    // throws and sends the whole parse to the failure path.
                    JSONObject gjo = p.getJSONArray("group").getJSONObject(0);
                    int groupId = gjo.getInt("id");
                    String groupName = gjo.getString("name");
                    String tabImageBack = null, tabImageFront = null;
                    // A missing or JSON null tab file leaves the value null, unlike id, name and
                    // file, which throw when absent.
                    if (!gjo.isNull("tab_file_back")) {
                        tabImageBack = gjo.getString("tab_file_back");
                    }
                    if (!gjo.isNull("tab_file_front")) {
                        tabImageFront = gjo.getString("tab_file_front");
                    }
                    
                    // One row per entry: an img array of three entries gives three inserts before
                    // the version is saved.
                    um.insertStatus(statusId, statusName, statusImage, groupId, groupName, tabImageBack, tabImageFront);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                um.clearStatuses();
                if (owner.activity.progressDialog != null) {
                    owner.activity.progressDialog.dismiss();
                    owner.activity.progressDialog = null;
                }
                owner.activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
                return;
            }
            
            // This is reached only when parsing succeeded, so the status check date is saved then.
            owner.activity.saveStatusCheckDate();
            
            //バージョンの記入
            if (verImg != null) {
                // Written only on success, so a failed parse leaves the previously committed
                // status image version unchanged.
                editor.putString("status_image_version", verImg);
                editor.commit();
            }
            
            // 正常に取得できたので、取得対象のステータスを利用可能とする。
            for (Integer i : (ArrayList<Integer>) owner.activity.statusImageList) {
                // Every id in statusImageList is enabled once parsing has completed.
                um.enableStatus(i);
            }

            // スタンプ画像を確認する            
            owner.activity.fetchStampImages();
        } else if (message.what == -1) { // 解凍失敗
            // 画像の取得に失敗した場合
            if (owner.activity.progressDialog != null) {
                // Extraction failure shows the same message as a parse failure but leaves stored
                // statuses untouched, because clearStatuses is not called.
                owner.activity.progressDialog.dismiss();
                owner.activity.progressDialog = null;
            }
            owner.activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
        }
    }
}
