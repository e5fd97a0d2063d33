/*
 * Renders the company list with a fixed toggle row at position 0 and one checkable row per company
 * after it; company rows are greyed out and refuse clicks whenever the activity's allEnabled flag
 * is false. The two row kinds use different layouts and are reported as two view types, so the
 * list never hands a recycled view of one kind to the other.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zenlabex.android.bdd.zon.data.CompanyItem;

import java.util.ArrayList;

class CompanyListAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    final SettingCompanyUserActivity activity;

    public CompanyListAdapter(SettingCompanyUserActivity activity, Context context, ArrayList companies) {
        super(context, 0, companies);
        this.activity = activity;
        // "layout_inflater" is the system service name that Context.LAYOUT_INFLATER_SERVICE holds.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled row by row instead of treating every
        // row as clickable.
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return position > 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            if (position == 0)
                view = this.inflater.inflate(R.layout.simple_list_item_multiple_choice, null);
            else
                view = this.inflater.inflate(R.layout.simple_list_item_multiple_choice2, null);
        }
        // getItem runs for position 0 too, so the backing list needs an element at index 0 even
        // though the toggle row shows a fixed label.
        CompanyItem item = (CompanyItem) getItem(position);
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.text1);
        if (position > 0) {
            checkedTextView.setText(item.getName());
            checkedTextView.setEnabled(this.activity.allEnabled);
        } else {
            checkedTextView.setText("企業情報の投稿表示");
            checkedTextView.setEnabled(true);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Row 0 stays clickable in every state, so the toggle can always be switched back.
        return position == 0 || this.activity.allEnabled;
    }
}
