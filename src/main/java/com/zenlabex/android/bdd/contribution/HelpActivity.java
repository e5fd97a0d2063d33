/*
 * Shows the help pages in a WebView under a custom title bar with a back button. The URL is fixed
 * at class load from AppUtils.getBaseUrl() plus help/android/, and page handling is given to
 * HelpWebViewClient.
 */
package com.zenlabex.android.bdd.contribution;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.AppUtils;

public class HelpActivity extends BaseActivity {

	private static final String helpUrl = AppUtils.getBaseUrl() + "help/android/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_common_center);

		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(this.getTitle());

		View closeButton = findViewById(R.id.back_button);
		closeButton.setOnClickListener(new HelpCloseClickListener(this));

		WebView helpView = (WebView) findViewById(R.id.help_web_view);
		helpView.setWebViewClient(new HelpWebViewClient(this, helpView));
		helpView.loadUrl(helpUrl);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_agreement, menu);
		return true;
	}
}
