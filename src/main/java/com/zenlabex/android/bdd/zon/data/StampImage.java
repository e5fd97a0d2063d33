package com.zenlabex.android.bdd.zon.data;

/**
 * スタンプ画像データ (m_stamp の1行)
 */
public class StampImage {
    // スタンプID
    private String stampId;
    // 名前
    private String name;
    // ファイル名
    private String file;
    // カテゴリID
    private String categoryId;
    // 有効
    private boolean enabled;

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
        this.name = name;
        this.file = file;
        this.categoryId = categoryId;
        this.enabled = enabled;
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
     * 名前を取得
     *
     * @return 名前
     */
    public String getName() {
        return this.name;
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

    /**
     * 有効かどうか
     *
     * @return 有効
     */
    public boolean isEnabled() {
        return this.enabled;
    }
}
