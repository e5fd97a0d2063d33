/*
 * Cancelling the login spinner sets the handler's cancelled flag, which makes its transfer check
 * return false until the next request resets it.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

/**
 * 進行中ダイアログのキャンセルリスナ
 *
 */
class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final LoginResponseHandler handler;

    ProgressCancelListener2(LoginResponseHandler handler) {
        this.handler = handler;
    }
    public void onCancel(DialogInterface dialog) {
        handler.cancelled = true;
    }
}
