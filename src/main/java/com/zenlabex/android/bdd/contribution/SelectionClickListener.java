package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

import com.zenlabex.android.bdd.zon.data.UserAccount;

class SelectionClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final UserAccount item;
    private final String selectedValue;
    
    SelectionClickListener(MainActivity activity, UserAccount item, String selectedValue){
        this.activity = activity;
        this.item = item;
        this.selectedValue = selectedValue;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The group is selected first and commentedParentId is set afterwards; which is ignored, so
        // every button does the same.
        activity.openGroupList(item.getId());
        activity.commentedParentId = selectedValue;
    }
}
