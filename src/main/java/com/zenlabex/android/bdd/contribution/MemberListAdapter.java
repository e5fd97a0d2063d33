/*
 * Array adapter for the direct message contact list. getView fills one row from a TimelineItem:
 * the name, a summary of the last message chosen by its type, a relative date, the profile icon
 * through the activity's setProfileImage, and a status icon chosen by read count.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.TimelineItem;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

/**
 * コンタクト一覧部分のアダプターです。
 */
class MemberListAdapter extends ArrayAdapter<TimelineItem> {

	/**
	 * このアダプターを生成したActivityです。
	 */
	final DirectMessageListActivity activity;

	private LayoutInflater inflater;

	private int itemLayoutId;

	/**
	 * {@link MemberListAdapter}クラスの新しいインスタンスを生成します。
	 *
	 * @param activity     このアダプターを生成したActivity
	 * @param context      コンテキスト
	 * @param itemLayoutId コンタクト一覧アイテムのレイアウトID
	 */
	public MemberListAdapter(DirectMessageListActivity activity,
			Context context, int itemLayoutId) {
		super(context, itemLayoutId);
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public View getView(int position, View convertView,
			ViewGroup parent) {

		View view = convertView;
		// Recycled rows are reused as they are, so every field below is set on each call,
		// including the empty-text and null-image cases; otherwise a reused row would keep values
		// from an earlier item.
		if (convertView == null) {
			view = inflater.inflate(itemLayoutId, null);
		}
		final TimelineItem item = getItem(position);

		// 表示名設定
		TextView nameTextView = (TextView) view.findViewById(
				R.id.name_text_view);
		nameTextView.setText(item.getTitle());

		// コメント設定
		TextView messageTextView = (TextView) view.findViewById(
				R.id.message_text_view);
		// Items without a member id show no summary. Types 0 and 2 show fixed notices, type 1
		// shows the text from getImageId, and any other type shows nothing.
		if (item.getMemberId() != null) {
			switch (item.getType()) {
			case 0:
				messageTextView.setText("スタンプを送信しました。");
				break;
			case 1:
				messageTextView.setText(item.getImageId());
				break;
			case 2:
				messageTextView.setText("画像を送信しました。");
				break;
			default:
				messageTextView.setText("");
				break;
			}
		} else {
			messageTextView.setText("");
		}

		// 更新日時設定
		TextView timeTextView = (TextView) view.findViewById(
				R.id.date_text_view);
		timeTextView.setText(ZonUtils.formatTimeAgo(item.getUpdated()));

		// アイコン設定
		ImageView iconView = (ImageView) view.findViewById(
				R.id.profile_image_view);
		activity.setProfileImage(
				iconView,
				item.getCommentCount(),
				item.getLastComment(),
				item.getId());

		// ステータス設定
		ImageView statusView = (ImageView) view.findViewById(
				R.id.status_image_view);
		// Read counts 0, 1 and 2 select icon_msg_normal, icon_msg_midoku and icon_msg_reply; any
		// other value, such as -1, clears the icon.
		switch (item.getReadCount()) {
		case 0:
			statusView.setImageResource(R.drawable.icon_msg_normal);
			break;
		case 1:
			statusView.setImageResource(R.drawable.icon_msg_midoku);
			break;
		case 2:
			statusView.setImageResource(R.drawable.icon_msg_reply);
			break;
		default:
			statusView.setImageDrawable(null);
			break;
		}

		return view;
	}
}
