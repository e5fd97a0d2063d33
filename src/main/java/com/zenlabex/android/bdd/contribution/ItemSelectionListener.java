package com.zenlabex.android.bdd.contribution;

import java.util.EventListener;

/**
 * Callback for a selection in ContactPickerDialog. index identifies the chosen entry.
 */
public interface ItemSelectionListener extends EventListener {

    /**
     * 選択されたことを通知する。
     *
     * @param source 呼び出し元のダイアログ
     * @param index  選択されたインデックス
     */
    public void onSelected(ContactPickerDialog source, int index);

}
