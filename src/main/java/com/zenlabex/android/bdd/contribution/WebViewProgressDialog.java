/*
 * Progress dialog shown over a loading WebView; pressing back stops the page load, then cancels
 * the dialog through cancel(), so any cancel listener still runs.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;

class WebViewProgressDialog extends ProgressDialog {
	final AgreementWebClient owner;
	private final WebView webView;
	
	WebViewProgressDialog(AgreementWebClient owner, Context context, WebView webView) {
		super(context);
		this.owner = owner;
		this.webView = webView;
	}
	
	@Override
	public void onBackPressed() {
		webView.stopLoading();
		cancel();
	}
}
