/*
 * Renders GroupListActivity's groups as list rows and keeps the last position as a footer with the
 * register and join buttons. getViewTypeCount and getItemViewType give that footer its own view
 * type, so ListView recycles each layout only for rows of the same kind. Each group row shows the
 * name, an owner label and the id, and loads the group image through the activity. Its edit, leave
 * and delete controls depend on the activity's editMode and on whether the user owns the group.
 * Backgrounds highlight the activity's currentGroupId and otherwise alternate by position.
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

import java.util.ArrayList;

import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.UserAccount;

class GroupListAdapter extends ArrayAdapter<UserAccount> {
    final GroupListActivity activity;
    private LayoutInflater inflater;

    public GroupListAdapter(GroupListActivity activity, Context context, ArrayList<UserAccount> objects) {
        super(context, 0, objects);
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Footer test against activity.groupAdapter's count: with 4 items, position 3 is type 1
        // and positions 0 to 2 are type 0.
        return activity.groupAdapter.getCount() - 1 == position ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;

        // グループリスト最終行はボタン表示
        if (view == null) {
            // The layout is chosen only when no view is recycled; reusing a view relies on
            // getItemViewType matching this same test.
            if (activity.groupAdapter.getCount() - 1 == position) {
                view = inflater.inflate(R.layout.two_button_list_row, null);
            } else {
                view = inflater.inflate(R.layout.group_list_row, null);
            }
        }
        // For the footer this is the empty UserAccount that GroupListCallback appends at the end,
        // and none of its fields are read.
        final UserAccount item = getItem(position);

        if (position == activity.groupAdapter.getCount() - 1) {
            Button button = (Button) view.findViewById(R.id.button1);
            button.setText(R.string.button_register_new_group);
            // New listeners are attached on every bind and replace those from the view's earlier
            // use.
            button.setOnClickListener(new GroupListAdapterCreateClickListener(this));
            button = (Button) view.findViewById(R.id.button2);
            button.setText(R.string.button_join_new_group);
            button.setOnClickListener(new GroupListAdapterJoinClickListener(this));

            TextView textView = (TextView) view.findViewById(R.id.textView1);
            textView.setText(R.string.label_group_max_member_caption);
        } else {
            String owner;
            // The owner label is "自分" for the user's own group. Otherwise it is the groupMap name
            // keyed by email, falling back to the item's token.
            if (activity.userId.equals(item.getEmail())) {
                owner = "自分";
            } else {
                DocumentRecord record = (DocumentRecord) activity.groupMap.get(item.getEmail());
                if (record != null) {
                    owner = record.getValue();
                } else {
                    owner = item.getToken();
                }
            }
            ((TextView) view.findViewById(R.id.name_text_view)).setText(item.getName());
            ((TextView) view.findViewById(R.id.owner_text_view)).setText(
                    activity.getResources().getText(R.string.label_group_owner) + "：" + owner
            );
            ((TextView) view.findViewById(R.id.id_text_view)).setText(
                    activity.getResources().getText(R.string.label_group_id) + "：" + item.getId()
            );

            // グループイメージ読み込み
            ImageView imageView = (ImageView) view.findViewById(R.id.group_image_view);
            // Called on each bind, so a redraw after an image download ends shows the new image.
            activity.loadGroupImage(imageView, item.getId());

            Button leaveButton = (Button) view.findViewById(R.id.group_leave_button);
            Button editButton = (Button) view.findViewById(R.id.group_edit_button);
            Button deleteButton = (Button) view.findViewById(R.id.group_delete_button);
            ImageView nextImage = (ImageView) view.findViewById(R.id.detail_arrow_image_view);
            if (activity.editMode) {
                editButton.setVisibility(View.VISIBLE);
                // The owner gets delete and everyone else gets leave. The hidden one is INVISIBLE,
                // not GONE, so it keeps its space in the row.
                if (item.getEmail().equals(activity.userId)) {
                    leaveButton.setVisibility(View.INVISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    leaveButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.INVISIBLE);
                }
                nextImage.setVisibility(View.INVISIBLE);
                // alignBeside receives the edit button's id in edit mode and the arrow image's id
                // otherwise, matching whichever of the two is shown.
                activity.alignBeside(view.findViewById(R.id.name_text_view), 0, editButton.getId());

                activity.alignBeside(view.findViewById(R.id.owner_text_view), 0, editButton.getId());
            } else {
                leaveButton.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                nextImage.setVisibility(View.VISIBLE);
                activity.alignBeside(view.findViewById(R.id.name_text_view), 0, nextImage.getId());

                activity.alignBeside(view.findViewById(R.id.owner_text_view), 0, nextImage.getId());
            }
            // Listeners are bound in both modes, and invisible buttons take no taps. The position
            // is captured now, so a reused view always gets listeners for its current row.
            editButton.setOnClickListener(new GroupListAdapterRowClickListener(this, parent, position));
            deleteButton.setOnClickListener(new GroupListAdapterDeleteClickListener(this, position));
            leaveButton.setOnClickListener(new GroupItemClickListener(this, position));
        }

        // 現在のグループハイライト対応
        if (position == activity.groupAdapter.getCount() - 1) {
            // Cleared explicitly so the footer has no row background.
            view.setBackgroundDrawable(null);
        } else {
            // The current group takes priority over striping. For example, position 2 gets the
            // even background unless it is the current group.
            if (activity.currentGroupId != null && activity.currentGroupId.equals(item.getId())) {
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.group_list_current_row_background));
            } else if (position % 2 == 0) {
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.group_list_even_row_background));
            } else {
                view.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.group_list_odd_row_background));
            }
        }
        return view;
    }
}
