/*
 * Dialog button handler that moves focus to a given text field, makes it select all its text on
 * focus, and forces the soft keyboard open for it through the login activity's input method
 * service.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * テキスト入力要求のリスナー
 *
 */
class FocusEditTextListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    private final EditText editText;

    FocusEditTextListener(LoginActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    /**
     * テキスト入力を要求する
     *
     * @param dialog ダイアログ
     * @param which ボタンの種別
     */
    public void onClick(DialogInterface dialog, int which) {
        // A null field makes the click do nothing, since the constructor accepts one.
        if (editText != null) {
            editText.requestFocus();
            editText.setSelectAllOnFocus(true);
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }
}
