/*
 * Works with files under the app's private files directory. It builds paths there and creates
 * missing folders, unpacks a tar archive into a subfolder while reporting progress through a
 * handler, copies files through channels, and loads a JSON file into a JSONObject. getTempPath,
 * ensureParentDir and the extractor's output folder all resolve against the base directory
 * captured in the constructor. copyFile and readJsonFile take the paths they are given.
 */
package com.zenlabex.android.bdd.zon.data;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.util.ZonHandler;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

/**
 * ファイル操作クラス
 */
public class FileManager {
    /**
     * Absolute path of the context's files directory, fixed at construction. Every relative name
     * in this class is joined onto it with the platform separator.
     */
    private String baseDir;

    /**
     * コンストラクタ
     */
    public FileManager(Context context) {
        this.baseDir = context.getFilesDir().getAbsolutePath();
        File baseStorage = new File(this.baseDir);
        if (!baseStorage.exists()) {
            baseStorage.mkdir();
        }
    }

    /**
     * テンポラリフォルダのフルパスを取得
     *
     * @param name テンポラリファイル名
     * @return テンポラリフォルダのフルパス
     */
    public String getTempPath(String name) {
        // The temp folder is created on demand with mkdir, which makes only one level; this works
        // because the constructor has already ensured the base directory. Only the folder is
        // created, not the returned file path.
        String tempDir = this.baseDir + File.separator + "temp";
        File tempStorage = new File(tempDir);
        if (!tempStorage.exists()) {
            tempStorage.mkdir();
        }
        return tempDir + File.separator + name;
    }

    /**
     * zip解凍
     *
     * @param zipPath zip読み込みパス
     * @param exDir   出力先ディレクトリ
     * @param handler  進捗・終了通知ハンドラ
     */
    public void extractZip(String zipPath, String exDir, ZonHandler handler) {
        // Whatever the method name says, the input is read as a tar archive through
        // TarInputStream. Each entry is written to a file below baseDir/exDir.
        int BUFFER_SIZE = 10000;
        try {
            String exFolder = this.baseDir + File.separator + exDir;
            File exStorage = new File(exFolder);
            if (!exStorage.exists()) {
                exStorage.mkdir();
            }
            // The trailing separator keeps a sibling folder from passing the prefix test. For
            // example, exDir "out" gives ".../files/out/", so ".../files/out2/a" fails. An entry
            // "../x" resolves to ".../files/x", which also fails and is skipped.
            String exCanonicalPath = exStorage.getCanonicalPath() + File.separator;

            FileInputStream fileStream = new FileInputStream(new File(zipPath));
            BufferedInputStream bufferedStream = new BufferedInputStream(fileStream);
            org.apache.tools.tar.TarInputStream stream = new org.apache.tools.tar.TarInputStream(bufferedStream);
            try {
            org.apache.tools.tar.TarEntry entry = null;
            byte[] data = new byte[BUFFER_SIZE];
            String name = null;
            // Each pass writes one regular file. The inner read loop returns -1 at the end of the
            // current entry, not the end of the archive, so bytes never spill into the next file.
            while ((entry = stream.getNextEntry()) != null) {
                ZonLogger.logError("FileManager", entry.getName());
                // ディレクトリエントリは飛ばす
                if (entry.isDirectory()) {
                    continue;
                }
                name = exDir + File.separator + entry.getName();
                String localFileName = this.baseDir + File.separator + name;
                File createFile = new File(localFileName);
                // 出力先ディレクトリ外を指すエントリは飛ばす
                if (!createFile.getCanonicalPath().startsWith(exCanonicalPath)) {
                    continue;
                }
                File dir = new File(createFile.getParent());
                if (!dir.exists()) {
                    boolean ret = dir.mkdirs();
                    ZonLogger.logDebug("FileManager", "dir:" + createFile.getParent() + "," + ret);
                }
                // An existing file at the target is deleted first, so running the extraction again
                // replaces the earlier contents.
                if (createFile.exists()) {
                    createFile.delete();
                }
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(localFileName));
                try {
                    int count = 0;
                    while ((count = stream.read(data, 0, data.length)) != -1) {
                        outputStream.write(data, 0, count);
                    }
                } finally {
                    outputStream.close();
                }
                // The stop flag is checked only after a file is fully written, so stopping takes
                // effect between entries and the file just written stays on disk. Message 0 is
                // sent once per extracted file; skipped entries send nothing.
                if (handler != null) {
                    if (handler.stopped) {
                        break;
                    }
                    // 1ファイル展開ごとに進捗を通知
                    handler.sendEmptyMessage(0);
                }
            }
            } finally {
                stream.close();
                bufferedStream.close();
                fileStream.close();
            }

            // Final message: 1 when all entries were processed, -1 when stopped. A missing zip or
            // an IOException also ends with -1.
            if (handler != null) {
                handler.sendEmptyMessage(handler.stopped ? -1 : 1);
            }
        } catch (IOException e) {
            if (handler != null) {
                handler.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * ファイルコピー
     *
     * @param fromFile 読み込みパス
     * @param toFile   出力先パス
     */
    @SuppressWarnings("resource")
    public boolean copyFile(String fromFile, String toFile) {
        // Copies with one transferTo call over the source's whole size. The result is true only
        // when the transfer and the closes finish without an exception; a missing source or an
        // unwritable target prints a stack trace and returns false.
        boolean success = false;
        File from = new File(fromFile);
        File to = new File(toFile);
        try {
            FileInputStream in = new FileInputStream(from);
            try {
            FileOutputStream out = new FileOutputStream(to);
            try {
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inChannel.close();
            outChannel.close();
            in.close();
            out.close();
            success = true;
            } finally {
                out.close();
            }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * フルパスを取得 ＆ フォルダ存在保証
     *
     * @param file 単一階層のファイル名
     * @return フルパス
     */
    public String ensureParentDir(String file) {
        // Unlike getTempPath, mkdirs creates every missing parent level. A name such as
        // "a/b/c.json" yields folders a and a/b, and the file itself is not created.
        String filePath = this.baseDir + File.separator + file;
        File targetFile = new File(filePath);
        File folder = targetFile.getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return filePath;
    }

    /**
     * ローカルのJSONファイルを読む
     *
     * @param jsonPath ファイルパス
     * @return JSONオブジェクト
     */
    public JSONObject readJsonFile(String jsonPath) {
        // Reads the whole file into memory in 1 KB chunks before parsing, decoding the bytes with
        // the platform default charset. A missing file, a read error or invalid JSON all return
        // null.
        JSONObject json = null;
        try {
            FileInputStream fis = new FileInputStream(jsonPath);
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int len;
                while ((len = fis.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                json = new JSONObject(new String(bytes.toByteArray()));
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            // 読込失敗時はnullを返す
        } catch (IOException | JSONException e) {
            // 読込失敗時はnullを返す
        }
        return json;
    }
}
