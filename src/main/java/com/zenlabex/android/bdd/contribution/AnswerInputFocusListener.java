/*
 * Dialog button handler that moves focus to a given text field, turns on its select-all-on-focus
 * setting, and forces the soft keyboard open for it through the activity's input method service.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class AnswerInputFocusListener implements DialogInterface.OnClickListener{

    final AnswerInputActivity activity;

    private final EditText editText;

    AnswerInputFocusListener(AnswerInputActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A null field makes the click do nothing, so no focus change or keyboard request happens.
        if(editText != null) {
            editText.requestFocus();
            editText.setSelectAllOnFocus(true);
            InputMethodManager inputManager =
                    (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
        }
    }
}
