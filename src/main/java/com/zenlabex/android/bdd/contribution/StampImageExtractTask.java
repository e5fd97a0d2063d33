/*
 * Runnable that unpacks the temporary stamp.tar into the stamp directory with FileManager. It
 * passes along the owner's stampTask as it stands when run executes.
 */
package com.zenlabex.android.bdd.contribution;

import com.zenlabex.android.bdd.zon.data.FileManager;

/**
 * tarファイルの解凍処理を行う。<br />
 */
class StampImageExtractTask implements Runnable {
    final GroupListResponseHandler owner;

    /**
     * コンストラクタ
     */
    StampImageExtractTask(GroupListResponseHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        FileManager fm = new FileManager(owner.activity);
        fm.extractZip(fm.getTempPath("stamp.tar"), "stamp", owner.stampTask);
    }
}
