/*
 * Renders a member's status list as two kinds of row, chosen by whether the item has a parent id.
 * An item with a null parent id becomes a read-more button that asks the activity for the next
 * page. Every other item shows the status message, a relative date, attached and profile images, a
 * media button, a comment count, and a layout rule that depends on whether an image is attached.
 * The activity supplies image loading and handles the clicks, and layouts are reused through
 * convertView.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.util.ZonUtils;

class MemberStatusAdapter extends ArrayAdapter {
	final MemberStatusActivity activity;
	private LayoutInflater inflater;
	
	public MemberStatusAdapter(MemberStatusActivity activity, Context context) {
		super(context, 0);
		this.activity = activity;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle button rows and status rows separately, so
		// getItemViewType must return only 0 or 1.
		return 2;
	}
	
	@Override
	public int getItemViewType(int pos) {
		MemberStatusItem msi = (MemberStatusItem)getItem(pos);
		// Returns 1 for the read-more row (null parent id) and 0 for a status row; this split must
		// match the layout choice in getView.
		return msi.getParentId() == null ? 1 : 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MemberStatusItem msi = (MemberStatusItem)getItem(position);
		
		// Inflation happens only when no view is recycled; because getItemViewType separates the
		// two kinds, a recycled view already has the matching layout.
		if (convertView == null) {
			if (msi.getParentId() == null) {
				convertView = inflater.inflate(R.layout.button_list_row, null);
			} else {
				convertView = inflater.inflate(R.layout.member_status_list_row, null);
			}
		}
		
		if (msi.getParentId() == null) {
			Button button1 = (Button)convertView.findViewById(R.id.button1);
			button1.setText(R.string.button_read_more);
			button1.setOnClickListener(new ReadMoreClickListener2(this));
		} else {
			// コメント
			((TextView)convertView.findViewById(R.id.comment_text_view)).setText(msi.getMessage());
			
			// 日付
			((TextView)convertView.findViewById(R.id.date_text_view)).setText(ZonUtils.formatTimeAgo(msi.getDate()));
			
			// 添付画像
			activity.bindStatusImage(convertView, msi.getStatusId());
			
			// プロフィール画像
			ImageView profileView = (ImageView)convertView.findViewById(R.id.profile_image_view);
			// The profile image comes from the activity's fields rather than from the item, so
			// every status row shows the same one.
			activity.loadProfileImage(profileView, activity.profileImageType, activity.profileImageId, activity.memberId);
			
			// メディア
			ImageView mediaView = (ImageView)convertView.findViewById(R.id.picture_image_button);
			// The listener captures this row's position, so a tap opens the media of the item
			// shown in this row.
			mediaView.setOnClickListener(new PictureClickListener3(this, position));
			// Only an image kind of "audio" gets the audio icon; a null, empty or any other kind
			// gets the picture icon.
			if (msi.getImageKind() != null && msi.getImageKind().length() > 0) {
				if (msi.getImageKind().equals("audio")) {
					mediaView.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_aud_normal));
				} else {
					mediaView.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_pic_normal));
				}
			} else {
				mediaView.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_pic_normal));
			}
			
			int commentCount = msi.getCommentCount();
			RelativeLayout commentCountLayout = (RelativeLayout)convertView.findViewById(R.id.num_of_comments_layout);
			TextView commentTextView = (TextView)convertView.findViewById(R.id.num_of_comments_text_view);
			// INVISIBLE keeps the count area's space in the layout, and the text is cleared so
			// that a recycled row shows no stale count.
			if (commentCount == 0) {
				commentCountLayout.setVisibility(View.INVISIBLE);
				commentTextView.setText(null);
			} else {
				commentCountLayout.setVisibility(View.VISIBLE);
				commentTextView.setText(String.valueOf(commentCount));
			}
			
			TextView commentTextView1 = (TextView)convertView.findViewById(R.id.comment_text_view);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)commentTextView1.getLayoutParams();
			// Without an image id, the media button is hidden and the comment text is placed left
			// of relativeLayout3; otherwise it is placed left of the button. On a recycled row,
			// addRule replaces the earlier LEFT_OF anchor.
			if (msi.getImageId() == null || msi.getImageId().length() == 0) {
				mediaView.setVisibility(View.GONE);
				lp.addRule(RelativeLayout.LEFT_OF, R.id.relativeLayout3);
			} else {
				mediaView.setVisibility(View.VISIBLE);
				lp.addRule(RelativeLayout.LEFT_OF, R.id.picture_image_button);
			}
			commentTextView1.setLayoutParams(lp);
		}
		
		return convertView;
	}
}
