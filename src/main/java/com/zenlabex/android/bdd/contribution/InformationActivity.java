/*
 * Shows one notice passed in through intent extras: a screen title, a heading, a body, and a date
 * as two-digit year, month and day separated by slashes. Links tapped in the body go to
 * InformationTextCallback, and showOpenBrowserDialog asks before OpenUrlClickListener2 opens a
 * URL. The title-bar icon closes the screen through InformationCloseListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.view.ClickableTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 連絡詳細画面。
 * 
 */
public class InformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature is requested before setContentView and its layout set just
		// after, the order Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_information);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);

		// 呼び出し側から連絡情報が渡されているかをチェック
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String title = null;
		String contentTitle = null;
		String contentBody = null;
		Date contentDate = null;

		if (bundle != null) {
			title = bundle.getString("title");
			contentTitle = bundle.getString("content_title");
			contentBody = bundle.getString("content_body");
			// content_date is read as a Serializable and cast to Date, so the caller must put a
			// Date under that key; the date line below formats it.
			contentDate = (Date) bundle.getSerializable("content_date");
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yy'/'MM'/'dd", Locale.JAPAN);

		TextView textView = (TextView) findViewById(R.id.title_text);
		textView.setText(title);

		textView = (TextView) findViewById(R.id.title_text_view);
		textView.setText(contentTitle);

		textView = (TextView) findViewById(R.id.date_text_view);
		textView.setText(sdf.format(contentDate));

		// 本文のタップイベントを設定する
		ClickableTextView bodyTextView = (ClickableTextView) findViewById(R.id.body_text_view);
		bodyTextView.setText(contentBody);
		bodyTextView.setOnUrlClickListener(new InformationTextCallback(this));

		findViewById(R.id.icon_layout).setOnClickListener(
				new InformationCloseListener(this));
	}
	
	/** URLを開いていいかの確認ダイアログを表示する */
	final void showOpenBrowserDialog(String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(InformationActivity.this);
		builder.setTitle(R.string.dialog_title_web_page_browse);
		builder.setMessage(R.string.dialog_message_confirm_open_browser);
		// Cancel has no listener, so it only closes the dialog.
		builder.setPositiveButton(android.R.string.ok, new OpenUrlClickListener2(this, url));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_information, menu);
		return true;
	}
}
