/*
 * Flags the owning request callback as cancelled when its progress dialog is cancelled, so that
 * callback's onTransfer starts returning false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ReadMemberListCancelListener implements DialogInterface.OnCancelListener {

    final ReadMemberListTaskCallback owner;

    ReadMemberListCancelListener(ReadMemberListTaskCallback readMemberListTaskCallback) {
        this.owner = readMemberListTaskCallback;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.cancelled = true;
    }
}
