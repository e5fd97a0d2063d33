/*
 * Supplies the rows of the display mode list, reusing the row view passed in when there is one. It
 * never sets a row's checked state, leaving selection to the list, and a row's position is the
 * index that the item click listener stores as currentIndex.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.zenlabex.android.bdd.zon.data.DisplayModeItem;

import java.util.ArrayList;

/**
 * Adapter that binds only each DisplayModeItem's label into a single-choice row.
 */
class DisplayModeListAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    final SettingMainDisplayModeActivity activity;

    public DisplayModeListAdapter(SettingMainDisplayModeActivity activity, Context context, ArrayList groups) {
        super(context, 0, groups);
        this.activity = activity;
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = this.inflater.inflate(R.layout.simple_list_item_single_choice, null);
        DisplayModeItem item = (DisplayModeItem) getItem(position);
        CheckedTextView checkedTextView = (CheckedTextView) view.findViewById(R.id.text1);
        checkedTextView.setText(item.label);
        return view;
    }
}
