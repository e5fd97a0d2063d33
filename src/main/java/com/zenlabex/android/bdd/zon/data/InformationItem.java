package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * お知らせ一覧の項目 (親IDが null なら見出し)
 */
public class InformationItem {
    // 親ID
    private String parentId;
    // タイトル
    private String title;
    // 更新日時
    private Date date;

    /**
     * コンストラクタ
     *
     * @param parentId 親ID
     * @param title    タイトル
     * @param date     更新日時
     */
    public InformationItem(String parentId, String title, Date date) {
        this.parentId = parentId;
        this.title = title;
        this.date = date;
    }

    /**
     * 親IDを取得
     *
     * @return 親ID
     */
    public String getParentId() {
        return this.parentId;
    }

    /**
     * タイトルを取得
     *
     * @return タイトル
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 更新日時を取得
     *
     * @return 更新日時
     */
    public Date getDate() {
        return this.date;
    }
}
