/*
 * Passes the tapped group's id to the dialog's listener, if one is set, and then dismisses the
 * dialog in every case.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.widget.AdapterView;

import com.zenlabex.android.bdd.zon.data.UserAccount;

class GroupSelectItemClickListener implements AdapterView.OnItemClickListener {
    final GroupSelectDialog owner;

    /**
     * コンストラクタ
     */
    GroupSelectItemClickListener(GroupSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (owner.listener != null) {
            // The item at the tapped position must be a UserAccount, as GroupListAdapter2 also
            // assumes.
            UserAccount account = (UserAccount) owner.adapter.getItem(position);
            owner.listener.onGroupSelected(owner, account.getId());
        }
        owner.dialog.dismiss();                                       
    }
}
