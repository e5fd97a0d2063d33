/*
 * Shows notification effect toggles for four notification kinds, each as a section header row
 * followed by sound, vibration and LED rows, and seeds every toggle's check state from shared
 * preferences. The key given to each toggle row names the preference it reflects, and
 * NotificationEffectItemClickListener receives the same SharedPreferences to handle taps on the
 * rows.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SettingNotificationEffectActivity extends BaseActivity {
	NotificationEffectAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_setting_notification_effect);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_back);
		TextView titleView = (TextView) this.findViewById(R.id.title_text);
		titleView.setText(this.getTitle());

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		// Sixteen rows in fixed order with headers at positions 0, 4, 8 and 12, so ListView
		// positions and indexes into items match one to one.
		ArrayList items = new ArrayList();
		items.add(new NotificationEffectItem(this, "ステータス通知"));
		// Only the status sound and vibration default to off; every other toggle, including the
		// status LED, defaults to on when its preference was never written.
		items.add(new NotificationEffectItem(this, "サウンド",
				"use_notification_status_sound", prefs.getBoolean(
						"use_notification_status_sound", false)));
		items.add(new NotificationEffectItem(this, "バイブレーション",
				"use_notification_status_vibration", prefs.getBoolean(
						"use_notification_status_vibration", false)));
		items.add(new NotificationEffectItem(this, "通知LED",
				"use_notification_status_led", prefs.getBoolean(
						"use_notification_status_led", true)));
		items.add(new NotificationEffectItem(this, "コメント通知"));
		items.add(new NotificationEffectItem(this, "サウンド",
				"use_notification_comment_sound", prefs.getBoolean(
						"use_notification_comment_sound", true)));
		items.add(new NotificationEffectItem(this, "バイブレーション",
				"use_notification_comment_vibration", prefs.getBoolean(
						"use_notification_comment_vibration", true)));
		items.add(new NotificationEffectItem(this, "通知LED",
				"use_notification_comment_led", prefs.getBoolean(
						"use_notification_comment_led", true)));
		items.add(new NotificationEffectItem(this, "メッセージ通知"));
		items.add(new NotificationEffectItem(this, "サウンド",
				"use_notification_message_sound", prefs.getBoolean(
						"use_notification_message_sound", true)));
		items.add(new NotificationEffectItem(this, "バイブレーション",
				"use_notification_message_vibration", prefs.getBoolean(
						"use_notification_message_vibration", true)));
		items.add(new NotificationEffectItem(this, "通知LED",
				"use_notification_message_led", prefs.getBoolean(
						"use_notification_message_led", true)));
		items.add(new NotificationEffectItem(this, "事務局からのお知らせ"));
		items.add(new NotificationEffectItem(this, "サウンド",
				"use_notification_information_sound", prefs.getBoolean(
						"use_notification_information_sound", true)));
		items.add(new NotificationEffectItem(this, "バイブレーション",
				"use_notification_information_vibration", prefs.getBoolean(
						"use_notification_information_vibration", true)));
		items.add(new NotificationEffectItem(this, "通知LED",
				"use_notification_information_led", prefs.getBoolean(
						"use_notification_information_led", true)));

		adapter = new NotificationEffectAdapter(this, this, items);
		listView = (ListView) this.findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		// Multiple-choice mode lets the ListView hold an independent checked flag for each row.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Section headers carry no check state
		for (int i = 0; i < items.size(); i += 1) {
			NotificationEffectItem item = (NotificationEffectItem) items.get(i);
			if (!item.isSection()) {
				// Copies each toggle's stored value into the ListView so the list starts in
				// agreement with the preferences.
				listView.setItemChecked(i, item.isChecked());
			}
		}

		listView.setOnItemClickListener(new NotificationEffectItemClickListener(
				this, prefs));

		View backButton = this.findViewById(R.id.icon_layout);
		backButton.setOnClickListener(new CloseClickListener2(this));
	}
}
