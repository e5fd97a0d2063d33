package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.zon.view.FriendImageView;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Rows of the main screen: a member's latest post (mode 0) or one timeline post (mode 1), with the
 * members who have read it. The row's tag is the member key, which MemberLoadCallback looks for
 * when it animates a new read or comment into a visible row.
 */
class MainListAdapter extends ArrayAdapter<DocumentRecord> {

	/**
	 * このアダプターを生成したActivityです。
	 */
	final MainActivity activity;

	private LayoutInflater inflater;

	private int itemLayoutId;

	public MainListAdapter(MainActivity activity, Context context, int itemLayoutId,
			ArrayList members) {
		super(context, itemLayoutId, members);
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(itemLayoutId, null);
		}
		DocumentRecord member = getItem(position);
		view.setTag(member.getKey());

		// プロフィール画像
		ImageView profileView = (ImageView) view.findViewById(R.id.profile_image_view);
		activity.setProfileImage(profileView, member);
		profileView.setOnClickListener(new MainRowClickListener(this, position));

		// 名前
		((TextView) view.findViewById(R.id.name_text_view)).setText(member.getValue());

		// メッセージ
		((TextView) view.findViewById(R.id.message_text_view)).setText(member.getName());

		// 日付
		((TextView) view.findViewById(R.id.date_text_view)).setText(ZonUtils.formatTimeAgo(member.getUpdatedAt()));

		// ステータス画像
		bindStatusImage(view, member.getCode(), position);

		// 添付画像・音声
		ImageView mediaView = (ImageView) view.findViewById(R.id.picture_image_button);
		if (member.getPhone() != null && member.getPhone().length() > 0) {
			if ("audio".equals(member.getAddress())) {
				mediaView.setImageResource(R.drawable.btn_aud_normal);
			} else {
				mediaView.setImageResource(R.drawable.btn_pic_normal);
			}
			mediaView.setVisibility(View.VISIBLE);
			mediaView.setOnClickListener(new MainRowClickListener(this, position));
		} else {
			mediaView.setVisibility(View.GONE);
		}

		// コメント数
		RelativeLayout commentCountLayout = (RelativeLayout) view.findViewById(R.id.num_of_comments_layout);
		TextView commentCountView = (TextView) view.findViewById(R.id.num_of_comments_text_view);
		if (member.getSize() == 0) {
			commentCountLayout.setVisibility(View.INVISIBLE);
			commentCountView.setText(null);
		} else {
			commentCountLayout.setVisibility(View.VISIBLE);
			commentCountView.setText(String.valueOf(member.getSize()));
		}

		// 未読 (自分以外の投稿で、まだ開いていないもの)
		View newView = view.findViewById(R.id.new_image_view);
		boolean hasStatus = member.getCode() != null && member.getCode().length() > 0;
		if (hasStatus && !member.getKey().equals(activity.userId) && !member.getEnabled()) {
			newView.setVisibility(View.VISIBLE);
		} else {
			newView.setVisibility(View.INVISIBLE);
		}

		// 既読メンバー
		bindReadMembers(view, member, position);

		return view;
	}

	/**
	 * Same choice as MemberStatusActivity.bindStatusImage, with the path from the main screen's
	 * own status list.
	 */
	private void bindStatusImage(View rowView, String statusId, int position) {
		String imagePath = null;
		if (statusId != null && statusId.length() > 0) {
			imagePath = activity.getStatusImagePath(statusId);
		}
		MemberStatusActivity.showStatusImage(rowView, statusId, imagePath);
		// Both views share the slot; a tap on either opens the member's posts.
		rowView.findViewById(R.id.status_gif_image_view).setOnClickListener(new MainRowClickListener(this, position));
		rowView.findViewById(R.id.status_image_view).setOnClickListener(new MainRowClickListener(this, position));
	}

	/**
	 * Draws the readers already shown for this post, as MemberLoadCallback leaves a row after its
	 * animation: reader n (1-based, at most 9) in the view tagged "image" + n, more_member in
	 * "image10" from the tenth reader on, the read icon left of the last one, and a comment mark on
	 * each reader who has commented. A timeline post with readers but none shown here gets the read
	 * icon alone.
	 */
	private void bindReadMembers(View rowView, DocumentRecord member, int position) {
		RelativeLayout readLayout = (RelativeLayout) rowView.findViewById(R.id.relativeLayout3);
		ImageView readIconView = (ImageView) readLayout.findViewById(R.id.read_image_view);
		ImageView commentIconView = (ImageView) readLayout.findViewById(R.id.comment_image_view);
		String parentId = member.getUrl();

		LinkedHashSet<String> readMembers = null;
		LinkedHashSet<String> commentMembers = null;
		if (parentId != null) {
			if (activity.memberMap != null) {
				readMembers = activity.memberMap.get(parentId);
			}
			if (activity.readMap != null) {
				commentMembers = activity.readMap.get(parentId);
			}
		}
		int readCount = 0;
		if (readMembers != null) {
			readCount = Math.min(readMembers.size(), 10);
		}

		Object[] readerIds = readMembers != null ? readMembers.toArray() : new Object[0];
		for (int i = 1; i <= 10; i++) {
			FriendImageView friendView = (FriendImageView) readLayout.findViewWithTag("image" + String.valueOf(i));
			if (friendView == null) {
				continue;
			}
			// The queue's animation moves these views, so any left-over animation is dropped.
			friendView.clearAnimation();
			if (i <= readCount) {
				String readerId = (String) readerIds[i - 1];
				ImageView friendImageView = (ImageView) friendView.findViewById(R.id.friend_image_view);
				if (i < 10) {
					DocumentRecord reader = null;
					if (activity.statusMap != null) {
						reader = (DocumentRecord) activity.statusMap.get(readerId);
					}
					activity.setProfileImage(friendImageView, reader);
				} else {
					friendImageView.setImageResource(R.drawable.more_member);
				}
				if (commentMembers != null && commentMembers.contains(readerId)) {
					friendView.setCommentVisiblity(View.VISIBLE);
				} else {
					friendView.setCommentVisiblity(View.INVISIBLE);
				}
				friendView.setVisibility(View.VISIBLE);
			} else {
				friendView.setVisibility(View.INVISIBLE);
			}
		}

		// Left of the last reader shown, or of image0 when none is shown.
		FriendImageView lastView = (FriendImageView) readLayout.findViewWithTag("image" + String.valueOf(readCount));
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) readIconView.getLayoutParams();
		param.addRule(RelativeLayout.LEFT_OF, lastView.getId());
		readIconView.setLayoutParams(param);
		if (readCount > 0 || member.getReadMemberCount() > 0) {
			readIconView.setVisibility(View.VISIBLE);
		} else {
			readIconView.setVisibility(View.INVISIBLE);
		}
		// The comment icon only flashes while the queue shows a new comment.
		commentIconView.clearAnimation();
		commentIconView.setVisibility(View.INVISIBLE);

		// A member without a post has no read list to open (the read list shows the post's text).
		readLayout.setOnClickListener(parentId != null && parentId.length() > 0 ? new MainRowClickListener(this, position) : null);
	}
}
