/*
 * Shows the terms of use by loading a page under the app's base URL into a WebView, with a back
 * button whose listener is given this activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.AppUtils;

/**
 * 利用規約アクティビティ
 * 
 * 
 */
public class AgreementActivity extends BaseActivity {

	/**
	 * Built once when the class is loaded, so the base URL is read at that moment only.
	 */
	private static final String agreementUrl = AppUtils.getBaseUrl() + "kiyaku/";

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_agreement);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_common_center);
		
		((TextView)findViewById(R.id.title_text)).setText(getTitle());
		
		// 戻るボタン
		findViewById(R.id.back_button).setOnClickListener(new AgreementCloseListener(this));
		
		WebView webview = (WebView)findViewById(R.id.agreement_web_view);
		// The client is set before loadUrl so it also handles the first page load.
		webview.setWebViewClient(new AgreementWebClient(this, webview));

		// 利用規約のURLを設定、読み込み実行
		webview.loadUrl(agreementUrl);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_agreement, menu);
		return true;
	}

}
