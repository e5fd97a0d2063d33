/*
 * Click handler on the read-more row that asks the adapter's activity to load the next page of
 * statuses.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ReadMoreClickListener2 implements View.OnClickListener {
	final MemberStatusAdapter adapter;

	ReadMoreClickListener2(MemberStatusAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.loadNextPage();
	}
}
