/*
 * Marks the owning password change callback as cancelled when its progress dialog is cancelled,
 * which makes that callback's onTransfer report false.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

// プログレスダイアログをキャンセルした時の処理
class ProgressCancelListener3 implements DialogInterface.OnCancelListener {
    final PasswordChangeRequestCallback owner;

    ProgressCancelListener3(PasswordChangeRequestCallback ctx) {
        owner = ctx;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.cancelled = true;
    }
}
