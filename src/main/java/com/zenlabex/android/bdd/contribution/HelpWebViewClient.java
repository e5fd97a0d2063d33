/*
 * Shows a HelpLoadingDialog while each help page loads and closes it when the page finishes.
 * onPageStarted first dismisses any dialog still open, so only one is shown at a time even when
 * page loads overlap.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ヘルプ画面用のWebViewClient
 */
class HelpWebViewClient extends WebViewClient {
    // プログレス
    private ProgressDialog progressDialog;
    final HelpActivity activity;
    private final WebView webView;

    /**
     * コンストラクタ
     */
    HelpWebViewClient(HelpActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
    
    /**
     * ダイアログを破棄する。<br /> 念のため、nullの場合のチェックとnull化も行う
     */
    private void dismissProgress() {
        // The null check and reset let onPageStarted and onPageFinished both call this without
        // dismissing the same dialog twice.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // ダイアログ廃棄
        dismissProgress();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        
        
        // プログレス表示
        dismissProgress();
        
        // The activity supplies the window and text resources, and the WebView is passed so that
        // back can stop the load.
        progressDialog = new HelpLoadingDialog(this, activity, webView);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
        progressDialog.show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
    
}
