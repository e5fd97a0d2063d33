/*
 * Opens the conversation screen for the tapped row of the member list, passing the item's id and
 * title as the target member id and name. It starts the screen for a result with request code 0,
 * so the list activity gets the result code the response handler sets.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zenlabex.android.bdd.zon.data.TimelineItem;

class MemberItemClickListener implements AdapterView.OnItemClickListener {
	final DirectMessageListActivity activity;
	
	MemberItemClickListener(DirectMessageListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TimelineItem item = (TimelineItem) activity.adapter
				.getItem(position);
		Intent intent = new Intent(activity, DirectMessageActivity.class);
		intent.putExtra("target_member_id", item.getId());
		intent.putExtra("target_member_name", item.getTitle());
		activity.startActivityForResult(intent, 0);
	}
}
