/*
 * Stores the tapped row's position as the activity's currentIndex, which later indexes
 * activity.modes, then enables the change button only while hasChanges reports a difference.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class DisplayModeItemClickListener implements AdapterView.OnItemClickListener {
    final SettingMainDisplayModeActivity activity;

    DisplayModeItemClickListener(SettingMainDisplayModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.currentIndex = position;
        activity.findViewById(R.id.change_button).setEnabled(activity.hasChanges());
    }
}
