/*
 * Handles the confirm button of the phone dialog: it places the call through the activity, then
 * reads the dialog's checkbox and, if it is ticked, stores a preference to skip this confirmation
 * from then on.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

/**
 * 確認ダイアログのリスナー
 *
 */
class NoConfirmDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    private final View view;

    private final SharedPreferences preferences;

    NoConfirmDialogListener(MainActivity activity, View view, SharedPreferences preferences) {
        this.activity = activity;

        this.view = view;
        this.preferences = preferences;
    }

    /**
     * 前回チェックの保持
     *
     * @param dialog ダイアログ
     * @param which ボタンの種別
     */
    public void onClick(DialogInterface dialog, int which) {
        activity.callPhone();

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
        // An unticked box writes nothing, so an earlier true value is never reset to false here.
        if (checkBox.isChecked()) {
            // 次からこの画面は表示しないにする
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("phone_use_no_confirm", true);
            editor.commit();
        }
    }
}
