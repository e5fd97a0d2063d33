/*
 * On a dialog button click, moves focus to the given EditText, marks it to select all on focus,
 * and forces the soft keyboard open through the activity's InputMethodManager. A null EditText
 * makes the click do nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * ダイアログのボタンクリック時に入力欄へフォーカスしてキーボードを表示するリスナー.
 * 
 */
class ShowKeyboardOnClickListener implements DialogInterface.OnClickListener {
    final AccountRegisterActivity activity;

    private final EditText editText;
    
    /**
     * コンストラクタ.
     * @param activity 対象インスタンス
     */
    ShowKeyboardOnClickListener(AccountRegisterActivity activity,
            EditText editText) {
        this.activity = activity;
        this.editText = editText; 
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (editText != null) {
            editText.requestFocus();
            editText.setSelectAllOnFocus(true);
            // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // ここは既にUIスレッドなので直接呼び出す
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }
}
