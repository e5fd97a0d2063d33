/*
 * When the download dialog is dismissed, drops the owning handler's references to its image and
 * stamp tasks, so a later cancel finds neither of them.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class DownloadDismissListener implements DialogInterface.OnDismissListener {
    final GroupListResponseHandler owner;

    /**
     * コンストラクタ
     */
    DownloadDismissListener(GroupListResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.imageTask != null) {
            owner.imageTask = null;
        }
        if (owner.stampTask != null) {
            owner.stampTask = null;
        }
    }    

}
