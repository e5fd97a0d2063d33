/*
 * Spinner dialog shown while the help page loads. Pressing back stops the WebView's loading before
 * cancelling the dialog, so the page load and the dialog end together.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;

class HelpLoadingDialog extends ProgressDialog {
    final HelpWebViewClient owner;

    private final WebView webView;

    /**
     * コンストラクタ
     */
    HelpLoadingDialog(HelpWebViewClient owner,
            Context context, WebView webView) {
        super(context);
        this.owner = owner;
        this.webView = webView;
    }
    
    @Override
    public void onBackPressed() {
        webView.stopLoading();
        this.cancel();
    }
}
