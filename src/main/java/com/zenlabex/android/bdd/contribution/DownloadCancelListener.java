/*
 * Handles cancellation of the download dialog. It marks the owning handler busy and sets the
 * stopped flag on each image or stamp task that still exists.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final GroupListResponseHandler owner;

    /**
     * コンストラクタ
     */
    DownloadCancelListener(GroupListResponseHandler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        // キャンセルされたことを記録し、各タスクを停止させる
        owner.busy = true;
        
        // Either task may be null here, for example after DownloadDismissListener has cleared it.
        if (owner.imageTask != null) {
            owner.imageTask.stopped = true;
        }
        if (owner.stampTask != null) {
            owner.stampTask.stopped = true;
        }
        
    }

}
