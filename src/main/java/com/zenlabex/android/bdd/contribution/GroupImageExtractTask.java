/*
 * Runnable that unpacks the temporary status.tar into the status directory through FileManager. It
 * passes along the owner's imageTask as it stands when run executes.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.FileManager;

/**
 * tarファイルの解凍処理を行う。<br />
 */
class GroupImageExtractTask implements Runnable {
    final GroupListResponseHandler owner;

    /**
     * コンストラクタ
     */
    GroupImageExtractTask(GroupListResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FileManager fm = new FileManager(owner.activity);
        fm.extractZip(fm.getTempPath("status.tar"), "status", owner.imageTask);
    }

}
