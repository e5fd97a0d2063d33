/*
 * Passes a URL tapped inside a comment to the activity's confirmOpenBrowser; the adapter attaches
 * one to every message row.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.view.UrlClickListener;

class UrlClickListener2 implements UrlClickListener {
	final DirectMessageAdapter adapter;
	
	UrlClickListener2(DirectMessageAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onUrlClick(View v, String url) {
		adapter.activity.confirmOpenBrowser(url);
	}
}
