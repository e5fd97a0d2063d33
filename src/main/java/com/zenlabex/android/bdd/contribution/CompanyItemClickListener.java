/*
 * Reacts to taps in the company list: a tap on the first row copies its checked state into
 * allEnabled and redraws every row, since the adapter enables company rows from that flag, and any
 * tap re-evaluates whether the change button is enabled.
 */
package com.zenlabex.android.bdd.contribution;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;

class CompanyItemClickListener implements AdapterView.OnItemClickListener {
    final SettingCompanyUserActivity activity;

    CompanyItemClickListener(SettingCompanyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            SparseBooleanArray array = activity.listView.getCheckedItemPositions();
            activity.allEnabled = array.get(0);
            activity.listView.invalidateViews();
        }

        activity.findViewById(R.id.change_button).setEnabled(activity.hasChanges());
    }
}
