/*
 * Opens the detail for a tapped list row. Rows with no parent id are section headers and are
 * ignored; any other row records its position and asks the activity to load the detail for that
 * id.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

import com.zenlabex.android.bdd.zon.data.InformationItem;

class InformationItemClickListener implements AdapterView.OnItemClickListener {

    final InformationListActivity activity;

    InformationItemClickListener(InformationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InformationItem item = (InformationItem) this.activity.adapter.getItem(position);
        if (item.getParentId() != null) {
            // pageIndex must be set before loading, because the detail response later uses it to
            // look up the section title for the detail screen.
            activity.pageIndex = position;
            this.activity.loadDetail(item.getParentId());
        }

    }

}
