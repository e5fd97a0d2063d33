package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Error dialog OK button; puts focus back on the given field and raises the keyboard. It does
 * nothing without a field.
 */
class QuestionRequestFocusListener implements DialogInterface.OnClickListener {
    final QuestionRequestActivity activity;

    private final EditText editText;

    QuestionRequestFocusListener(QuestionRequestActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editText != null) {
            editText.requestFocus();
            editText.setSelectAllOnFocus(true);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }
}
