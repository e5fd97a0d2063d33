/*
 * Manages a temp_status directory under FileManager's temp path. It builds paths inside that
 * directory, overwrites and reads back a status.json file there, checks the status's group_ids
 * list, and deletes the whole directory. Reads and writes both get the status path from
 * readStatusText, and clearTempDir removes status.json along with everything else.
 */
package com.zenlabex.android.bdd.zon.data;

import android.app.Activity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一時ファイル（temp_status）を管理するクラスです
*/
public class TempStatusManager {
    private static String tempDirName = "temp_status";
    private FileManager store;

    /**
     * Deletes children before the directory itself, since a non-empty directory cannot be deleted.
     * Any file or directory whose delete() fails is queued with deleteOnExit instead, and a null
     * or missing path returns at once.
     */
    public static final void deleteRecursively(File dir) {
        if (dir == null || !dir.exists()) return;

        if (dir.isFile()) {
            if (dir.exists() && ! dir.delete()) {
                dir.deleteOnExit();
            }

            return;
        }

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            TempStatusManager.deleteRecursively(file);
        }

        if (dir.exists() && !dir.delete()) {
            dir.deleteOnExit();
        }
    }

    public TempStatusManager(Activity activity) {
        store = new FileManager(activity);
    }

    /**
     * Returns the path of status.json, not its contents.
     */
    private String readStatusText() {
        return store.getTempPath(tempDirName + File.separator + "status.json");
    }

    /**
     * tempファルダの ファル名名を渡すとその絶対パスを返します
     * 
     * @param fname 相対パス
     * @return 絶対パス
     */
    public String readTempFile(String fname) {
        return store.getTempPath(tempDirName + File.separator + fname);
    }

    /**
     * tempディレクトリにステータスの情報を保存しています(status.json)。
     * その内容を返します。
     */
    public JSONObject readStatus() {
        return store.readJsonFile(readStatusText());
    }

    /**
     * tempディレクトリにステータスの情報を保存しています(status.json)。
     * このメソッドを実行すると、ステータス情報が置き換えられます。
     * 
     * @param status
     */
    public void writeStatus(JSONObject status) {
        String statusTxt = readStatusText();
        File file = new File(statusTxt);
        // Parent directories are created first so FileWriter does not fail when temp_status is
        // missing. FileWriter without append truncates the file, so the old status is fully
        // replaced.
        file.getParentFile().mkdirs();
        BufferedWriter bw = null;
        try {
            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            PrintWriter pw = new PrintWriter(bw);
            pw.write(status.toString()); // JSON文字列を書き込む
            pw.close(); // ファイルを閉じる
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * group_idsにgroupIdが含まれているかどうかチェックします。
     * group_idsが無い場合はtrueを返します。
     */
    public boolean hasGroupId(JSONObject status, String groupId) {
        // A null status gives false, and an absent or null group_ids gives true. Otherwise the
        // result is true only on an exact match: ["a","b"] with "b" gives true, with "c" false. A
        // JSONException, such as group_ids not being an array, gives false.
        boolean result = false;
        if (status != null) {
            result = true;
            try {
                if (!status.isNull("group_ids")) {
                    JSONArray elemArray = status.getJSONArray("group_ids");
                    // 1つでも一致したらtrueを返す
                    result = false;
                    for (int i = 0; i < elemArray.length(); i++) {
                        if (elemArray.getString(i).equals(groupId)) {
                            result = true;
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    public void clearTempDir() {
        deleteRecursively(new File(store.getTempPath(tempDirName)));
    }
}
