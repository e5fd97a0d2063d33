/*
 * On the save button, collects the ids of the checked company rows into a comma-separated string
 * and posts them with the show-all flag, sending the outcome to the activity's action listener.
 */
package com.zenlabex.android.bdd.contribution;

import android.util.SparseBooleanArray;
import android.view.View;

import com.zenlabex.android.bdd.zon.data.CompanyItem;

class CompanyDisplayPostListener implements View.OnClickListener {
    final SettingCompanyUserActivity activity;

    CompanyDisplayPostListener(SettingCompanyUserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StringBuffer ids = new StringBuffer();
        SparseBooleanArray checked = activity.listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); ++i) {
            // Entries are keyed by list position; position 0 is the "show all" toggle
            int position = checked.keyAt(i);
            // Entries with a false value are rows that were unchecked, so they are skipped.
            // Example: checked {0:true, 2:true, 4:false, 5:true} gives "<id of row 2>,<id of row
            // 5>"; with no checked company rows the string is empty.
            if (position > 0 && checked.valueAt(i)) {
                CompanyItem item = (CompanyItem) activity.companyAdapter.getItem(position);
                if (ids.length() > 0)
                    ids.append(",");
                ids.append(item.getId());
            }
        }

        // allEnabled is sent inverted: "0" while company rows are enabled, "1" while they are not.
        activity.apiClient.postDisplayCompany(ids.toString(), activity.allEnabled ? "0" : "1", activity.actionListener);
    }
}
