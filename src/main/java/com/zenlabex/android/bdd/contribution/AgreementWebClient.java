/*
 * Shows a spinner progress dialog over AgreementActivity while the WebView loads a page. Each page
 * start replaces any open dialog with a new WebViewProgressDialog, and each page finish dismisses
 * it. The pd field holds the one dialog currently shown, or null when none is open, and
 * dismissProgress clears it so a second dismissal is a no-op.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AgreementWebClient extends WebViewClient {
    final AgreementActivity activity;
    private ProgressDialog pd;
    private final WebView webView;
    
    AgreementWebClient(AgreementActivity activity, WebView webView){
        this.activity = activity;
        this.webView = webView;
    }
    
    private void dismissProgress() {
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dismissProgress();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Dismissing before creating the new dialog keeps a start that arrives before the previous
        // finish from leaving an older dialog on screen with no reference to close it.
        dismissProgress();
        pd = new WebViewProgressDialog(this, activity, webView);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(activity.getResources().getText(
                R.string.dialog_message_connect));
        pd.show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
