package com.zenlabex.android.bdd.zon.data;

/**
 * スタンプ画像データ (m_stamp の1行)
 */
public class StampImage {
    // スタンプID
    private String stampId;
    // ファイル名
    private String file;
    // カテゴリID
    private String categoryId;

    /**
     * コンストラクタ
     *
     * @param stampId    スタンプID
     * @param name       名前
     * @param file       ファイル名
     * @param categoryId カテゴリID
     * @param enabled    有効
     */
    public StampImage(String stampId, String name, String file, String categoryId, boolean enabled) {
        this.stampId = stampId;
        this.file = file;
        this.categoryId = categoryId;
    }

    /**
     * スタンプIDを取得
     *
     * @return スタンプID
     */
    public String getId() {
        return this.stampId;
    }

    /**
     * ファイル名を取得
     *
     * @return ファイル名
     */
    public String getFileName() {
        return this.file;
    }

    /**
     * カテゴリIDを取得
     *
     * @return カテゴリID
     */
    public String getCategory() {
        return this.categoryId;
    }
}
