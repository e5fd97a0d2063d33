package com.zenlabex.android.bdd.zon.data;

/**
 * ステータス画像データ (m_status の1行)
 */
public class StatusItem {
    // ステータスID
    private String statusId;
    // 名前 (投稿文)
    private String name;
    // ファイル名
    private String file;
    // カテゴリID
    private String categoryId;

    /**
     * コンストラクタ
     *
     * @param statusId   ステータスID
     * @param name       名前
     * @param file       ファイル名
     * @param categoryId カテゴリID
     * @param enabled    有効
     */
    public StatusItem(String statusId, String name, String file, String categoryId, boolean enabled) {
        this.statusId = statusId;
        this.name = name;
        this.file = file;
        this.categoryId = categoryId;
    }

    /**
     * ステータスIDを取得
     *
     * @return ステータスID
     */
    public String getStatusId() {
        return this.statusId;
    }

    /**
     * 名前 (投稿文) を取得
     *
     * @return 名前
     */
    public String getMessage() {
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
}
