/*
 * OK-button handler for the phone confirmation dialog built by MemberMenuListener. It places the
 * call through the parent's activity first, then, if the checkbox in the given view is ticked,
 * commits phone_use_no_confirm as true so later phone choices in MemberMenuListener call without
 * asking.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

class NoConfirmCheckListener2 implements DialogInterface.OnClickListener {
    final MemberMenuListener parent;
    private final View checkBoxView;
    private final SharedPreferences preferences;
    
    
    NoConfirmCheckListener2(MemberMenuListener parent, View checkBoxView, SharedPreferences preferences){
        this.parent = parent;
        this.checkBoxView = checkBoxView;
        this.preferences = preferences;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.callPhone();
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkBox1);
        if (checkBox.isChecked()) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("phone_use_no_confirm", true);
            editor.commit();
        }
    }
}
