/*
 * Toggles a notification-effect option when a list row is tapped. The tapped item comes from the
 * activity's adapter, section headers are ignored, and the flipped checked state is committed to
 * SharedPreferences.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class NotificationEffectItemClickListener implements AdapterView.OnItemClickListener {

    final SettingNotificationEffectActivity activity;
    private final SharedPreferences prefs;

    NotificationEffectItemClickListener(SettingNotificationEffectActivity activity, SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        NotificationEffectItem item = (NotificationEffectItem)activity.adapter.getItem(position);
        if (!item.isSection()) {
            item.setChecked(!item.isChecked());
            SharedPreferences.Editor editor = prefs.edit();
            // The item's value string is the preference key, so each selectable row maps to one
            // boolean setting.
            editor.putBoolean(item.getValue(), item.isChecked());
            editor.commit();
        }
    }
}
