/*
 * Dialog button handler that saves the "no confirmation" choice. A checked box stores true under
 * status_post_no_confirm. An unchecked box writes nothing, so an earlier true stays in place.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

class NoConfirmCheckListener implements DialogInterface.OnClickListener {
    final ContributionActivity activity;

    /**
     * 確認不要チェックボックス
     */
    private final CheckBox checkBox;
    private final SharedPreferences preferences;

    /**
     * コンストラクタ
     *
     * @param checkBox 確認不要チェックボックス
     */
    NoConfirmCheckListener(ContributionActivity activity, CheckBox checkBox, SharedPreferences settings) {
        this.activity = activity;
        this.checkBox = checkBox;
        preferences = settings;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        if (checkBox.isChecked()) {
            // 確認不要の状態を設定に保存する
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("status_post_no_confirm", true);
            // commit() writes the value synchronously, and this listener never stores false.
            editor.commit();
        }

    }
}
