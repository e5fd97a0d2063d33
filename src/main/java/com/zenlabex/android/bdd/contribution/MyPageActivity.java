/*
 * Hosts two tabs for one member, status history and direct messages, each running its activity
 * with this intent's extras plus from_tab set to true, so the child skips its own title bar. The
 * icon area is wired to MyPageCloseListener, and a launch flagged as coming from GCM opens the
 * messages tab first.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

public class MyPageActivity extends TabActivity {
	/**
	 * 表示中のメンバーID
	 */
	private String memberId;

	/**
	 * 表示中のメンバー名
	 */
	private String memberName;

	/**
	 * 表示中のグループID
	 */
	private String groupId;

	/**
	 * GCMからの呼び出しか否か
	 */
	boolean fromGcm = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_page);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_back);
		TextView titleView = (TextView) findViewById(R.id.title_text);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			memberId = extras.getString("member_id");
			groupId = extras.getString("group_id");
			memberName = extras.getString("member_name");
			fromGcm = extras.getBoolean("from_gcm");
			titleView.setText(memberName);
		}

		View iconLayout = findViewById(R.id.icon_layout);
		iconLayout.setOnClickListener(new MyPageCloseListener(this));

		TabHost tabHost = getTabHost();

		// Both indicators come from the same layout, so each tab gets its own inflated copy with
		// its own text.
		View statusTab = View.inflate(this, R.layout.my_page_tab_indicator,
				null);
		View messageTab = View.inflate(this, R.layout.my_page_tab_indicator,
				null);

		TextView statusText = (TextView) statusTab
				.findViewById(R.id.tab_text_view);
		TextView messageText = (TextView) messageTab
				.findViewById(R.id.tab_text_view);

		Intent statusIntent = new Intent(this, MemberStatusActivity.class);
		// The whole extras bundle is forwarded, so the member id, group id and name reach the
		// child activity.
		statusIntent.putExtras(extras);
		statusIntent.putExtra("from_tab", true);

		TabHost.TabSpec statusSpec = tabHost.newTabSpec("status");
		statusText.setText("ステータス");
		statusSpec.setIndicator(statusTab);
		statusSpec.setContent(statusIntent);
		tabHost.addTab(statusSpec);

		Intent directMessageIntent = new Intent(this,
				DirectMessageListActivity.class);
		directMessageIntent.putExtras(extras);
		directMessageIntent.putExtra("from_tab", true);

		TabHost.TabSpec directMessageSpec = tabHost.newTabSpec("message");
		messageText.setText("メッセージ");
		directMessageSpec.setIndicator(messageTab);
		directMessageSpec.setContent(directMessageIntent);
		tabHost.addTab(directMessageSpec);

		// The tab index follows the order tabs were added: 0 is status, 1 is messages.
		tabHost.setCurrentTab(fromGcm ? 1 : 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_my_page, menu);
		return true;
	}

}
