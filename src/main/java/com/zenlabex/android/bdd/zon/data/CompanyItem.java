package com.zenlabex.android.bdd.zon.data;

/**
 * 企業表示設定データ
 */
public class CompanyItem implements java.io.Serializable {
    // 企業ID
    private String id;
    // 企業名
    private String name;
    // 表示する
    private boolean enabled;

    /**
     * コンストラクタ (空の項目)
     */
    public CompanyItem() {
    }

    /**
     * コンストラクタ
     *
     * @param id      企業ID
     * @param name    企業名
     * @param enabled 表示する
     */
    public CompanyItem(String id, String name, boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * 企業IDを取得
     *
     * @return 企業ID
     */
    public String getId() {
        return this.id;
    }

    /**
     * 企業名を取得
     *
     * @return 企業名
     */
    public String getName() {
        return this.name;
    }

    /**
     * 表示するかどうか
     *
     * @return 表示する
     */
    public boolean isEnabled() {
        return this.enabled;
    }
}
