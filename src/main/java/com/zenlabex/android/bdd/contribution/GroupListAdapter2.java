/*
 * ArrayAdapter for the group selection dialog that shows each UserAccount's name in a
 * dialog_group_list_row view. It highlights the row whose id equals the dialog's currentGroupId.
 * It reads currentGroupId and context from its owning GroupSelectDialog, so both must be set
 * before rows are drawn.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.data.UserAccount;

import java.util.ArrayList;

    class GroupListAdapter2 extends ArrayAdapter {
        final GroupSelectDialog owner;
        
        private LayoutInflater inflater;

        public GroupListAdapter2(GroupSelectDialog owner, Context context, ArrayList items) {
            super(context, 0, items);
            this.owner = owner;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            View view = contentView;
            // Recycled rows are reused as given, so the background has to be set on every call,
            // which both branches below do.
            if (view == null) {
                view = inflater.inflate(R.layout.dialog_group_list_row, null);
            }

            // Items must be UserAccount instances, and the dialog's currentGroupId must be
            // non-null, since equals is called on it below.
            UserAccount item = (UserAccount) this.getItem(position);
            
            TextView groupNameText = (TextView) view.findViewById(R.id.textView1);
            groupNameText.setText(item.getName());
            
            // 現在のグループかどうかで背景を変える
            if (owner.currentGroupId.equals(item.getId())) {
                // 選択中の状態
                view.setBackgroundDrawable(owner.context
                        .getResources()
                        .getDrawable(
                                R.drawable.group_list_current_row_background));
            } else {
                // 未選択状態
                view.setBackgroundDrawable(owner.context
                        .getResources()
                        .getDrawable(
                                android.R.drawable.list_selector_background));
            }
            
            return view;
            
        }
    }
