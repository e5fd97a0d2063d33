/*
 * Dialog button handler that returns focus to the given profile field and opens the soft keyboard
 * there, as PasswordFieldFocusListener does on the password screen.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ProfileFieldFocusListener implements DialogInterface.OnClickListener {
    final ProfileRegisterActivity activity;
    private final EditText field;

    ProfileFieldFocusListener(ProfileRegisterActivity ctx, EditText ed) {
        activity = ctx;
        field = ed;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // With a null field, the click has no effect here.
        if (field != null) {
            field.requestFocus();
            field.setSelectAllOnFocus(true);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
            imm.showSoftInput(field, InputMethodManager.SHOW_FORCED);
        }
    }
}
