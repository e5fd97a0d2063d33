/*
 * Receives the stamp archive extraction result and, on success, rebuilds the stored stamps and
 * all-read images from stamp/image.json. Message what 1 inserts one row per img entry from its
 * first group and one all-read image per all_read_img entry. It then saves the check date and
 * version, enables the activity's stampImageList ids, closes the progress dialog and calls
 * selectGroupAndFinish. Unlike the status handler, a JSON error is only printed and the success
 * steps still run. A what of -1 shows the failure dialog.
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
class StampImageHandler extends ZonHandler {
    private final SharedPreferences.Editor editor;
    final GroupListResponseHandler owner;

    /**
     * コンストラクタ
     */
    StampImageHandler(GroupListResponseHandler owner,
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
            
            // Cleared before reading, so a parse error partway leaves only the stamps inserted
            // before it.
            um.clearStamps();
            
            // 情報を読み込む
            JSONObject json = fm.readJsonFile(fm.ensureParentDir("stamp/image.json"));
            String verImg = null;
            try {
                JSONArray ja = json.getJSONArray("img");
                // Read right after the img array, so a missing img leaves verImg null and no
                // version is saved.
                verImg = json.getString("version");
                for (int i = 0; i < ja.length(); i ++) {
                    JSONObject p = ja.getJSONObject(i); // stamp
                    int stampId = p.getInt("id");
                    String stampName = p.getString("name");
                    String stampImage = p.getString("file");

                    JSONObject gjo = p.getJSONArray("group").getJSONObject(0);
                    int groupId = gjo.getInt("id");
                    String groupName = gjo.getString("name");
                    // Unlike the status tab images, tab_file is required; a missing one throws and
                    // stops both loops.
                    String tabImage = gjo.getString("tab_file");
                    
                    um.insertStamp(stampId, stampName,  stampImage, groupId, groupName, tabImage);
                }
                
                // 全既読画像の情報を保存する
                JSONArray all_read_array = json.getJSONArray("all_read_img");
                for(int i = 0 ; i < all_read_array.length() ; i++) {
                    JSONObject jsonObj = all_read_array.getJSONObject(i);
                    String stamp_id = jsonObj.getString("id");
                    String stamp_file = jsonObj.getString("file");
                    
                    // Ids here are kept as strings, unlike the integer stamp ids above.
                    um.insertAllReadImage(stamp_id, stamp_file);
                }
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            owner.activity.saveStampCheckDate();
            
            // バージョンを保存
            if (verImg != null) {
                editor.putString("stamp_image_version", verImg);
                editor.commit();
            }
            
            // 正常に取得できたので、取得対象のスタンプを有効にする。
            for (Integer i : (ArrayList<Integer>) owner.activity.stampImageList) {
                // Every id in stampImageList is enabled regardless of parse errors.
                um.enableStamp(i);
            }
            
            // プログレスを閉じる
            if (owner.activity.progressDialog != null) {
                // The progress dialog is closed before selectGroupAndFinish, so the activity never
                // sees it still showing.
                owner.activity.progressDialog.dismiss();
                owner.activity.progressDialog = null;
            }
            owner.activity.selectGroupAndFinish();
            
        } else if (message.what == -1) { // 解凍失敗
            // 画像の取得に失敗した場合
            if (owner.activity.progressDialog != null) {
                owner.activity.progressDialog.dismiss();
                owner.activity.progressDialog = null;
            }
            // Extraction failure keeps the existing stamps, since clearStamps runs only for what
            // 1.
            owner.activity.showErrorDialog(R.string.dialog_message_get_group_member_failure);
        }
    }
}
