/*
 * Reports the index of the tapped contact row to the picker's listener and then closes the
 * picker's dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {

    final ContactPickerDialog owner;

    ContactItemClickListener(ContactPickerDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ContactListItem item = (ContactListItem) owner.adapter.getItem(position);
        int index = item.getIndex();
        if (owner.listener != null) {
            owner.listener.onSelected(owner, index);
        }
        // The dialog closes even when no listener is set; owner.dialog is assigned only by
        // ContactPickerDialog.create().
        owner.dialog.dismiss();
    }
}
