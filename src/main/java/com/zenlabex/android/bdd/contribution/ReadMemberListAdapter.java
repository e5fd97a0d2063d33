/*
 * List adapter that shows one row per DocumentRecord in the read-member list. It reuses or
 * inflates a row view, fills in the name and greeting text, and hands the profile image view to
 * the activity for loading. It also hides the delete button, and shows the marker image only when
 * the record's rank is nonzero.
 */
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

class ReadMemberListAdapter extends ArrayAdapter {

    final ReadMemberListActivity activity;

    private LayoutInflater inflater;

    private int layoutResId;

    public ReadMemberListAdapter(ReadMemberListActivity readMemberListActivity, Context context, int resId
    ) {
        super(context, resId);
        activity = readMemberListActivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // Recycled rows keep values from an earlier item, so every field below is set again on
        // each call.
        if (view == null) {
            view = inflater.inflate(layoutResId, null);
        }
        // Items must be DocumentRecord instances; anything else added to the adapter fails this
        // cast.
        DocumentRecord documentRecord = (DocumentRecord) getItem(position);

        ((TextView) view.findViewById(R.id.name_text_view)).setText(documentRecord.getValue());
        ((TextView) view.findViewById(R.id.greeting_text_view)).setText(documentRecord.getNote());

        ImageView profileImageView = (ImageView) view.findViewById(R.id.profile_image_view);

        activity.loadProfileImage(profileImageView
                ,documentRecord.getCount(), documentRecord.getLabel(), documentRecord.getKey());

        ((Button) view.findViewById(R.id.member_delete_button)).setVisibility(View.GONE);
        // Rank 0 hides the marker; any other value, negative ones included, shows it.
        view.findViewById(R.id.comment_blow_image_view).setVisibility(
                documentRecord.getRank() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
