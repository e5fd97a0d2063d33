package com.zenlabex.android.bdd.zon.data;

import java.io.Serializable;

/**
 * メイン画面の表示モード
 */
public class DisplayModeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    // モードID
    public int id;
    // 名前
    public String label;

    /**
     * コンストラクタ
     *
     * @param id          モードID
     * @param label       名前
     * @param description 説明
     */
    public DisplayModeItem(int id, String label, String description) {
        this.id = id;
        this.label = label;
    }
}
