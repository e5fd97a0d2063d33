package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;

import java.util.ArrayList;

/**
 * Member rows of the group's member list. In edit mode every row but your own shows the delete
 * mark; the tap itself goes to the list's item click listener.
 */
class MemberListAdapter2 extends ArrayAdapter<DocumentRecord> {

	final MemberListActivity activity;

	private LayoutInflater inflater;

	private int layoutResId;

	public MemberListAdapter2(MemberListActivity activity, Context context, int resId,
			ArrayList<DocumentRecord> members) {
		super(context, resId, members);
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutResId = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			view = inflater.inflate(layoutResId, null);
		}
		DocumentRecord record = getItem(position);

		((TextView) view.findViewById(R.id.name_text_view)).setText(record.getValue());
		((TextView) view.findViewById(R.id.greeting_text_view)).setText(record.getNote());

		ImageView profileImageView = (ImageView) view.findViewById(R.id.profile_image_view);
		// Count is the profile image type, label the bundled icon name, key the member id that
		// names the downloaded file.
		activity.loadProfileImage(profileImageView, record.getCount(), record.getLabel(),
				record.getKey());

		// The button is only a mark: it takes no clicks, so a tap on it reaches the row.
		Button deleteButton = (Button) view.findViewById(R.id.member_delete_button);
		deleteButton.setClickable(false);
		deleteButton.setFocusable(false);
		// Rows are recycled, so the visibility is set on every bind.
		if (activity.editMode && !activity.userId.equals(record.getKey())) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
		view.findViewById(R.id.comment_blow_image_view).setVisibility(View.GONE);
		return view;
	}
}
