/*
 * Dialog button handler that, when a field was given, moves focus back to that password field and
 * opens the soft keyboard on it.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class PasswordFieldFocusListener implements DialogInterface.OnClickListener {
    final PasswordChangeActivity activity;
    private final EditText field;

    PasswordFieldFocusListener(PasswordChangeActivity ctx, EditText ed) {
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
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden, not only while
            // this focus lasts.
            imm.showSoftInput(field, InputMethodManager.SHOW_FORCED);
        }
    }
}
