package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * お知らせ
 */
public class NoticeItem {
    public static int STATUS_OFF = 0;
    public static int STATUS_ABSENT = -1;
    public static int STATUS_ON = 1;

    // タイトル
    private String title;
    // 本文
    private String body;
    // 最終更新者
    private String author;
    // 最終更新日時
    private Date date;
    // 優先度
    private int priority;

    /**
     * コンストラクタ
     *
     * @param title    タイトル
     * @param body     本文
     * @param author   最終更新者
     * @param date     最終更新日時
     * @param priority 優先度
     */
    public NoticeItem(String title, String body, String author, Date date, int priority) {
        // Every field is set only here and there are no setters, so a notice never changes after
        // construction.
        this.title = title;
        this.body = body;
        this.author = author;
        // The Date reference is kept as given, so later edits to the caller's object show through
        // getDate.
        this.date = date;
        this.priority = priority;
    }

    /**
     * お知らせ本文を取得
     *
     * @return お知らせ
     */
    public String getBody() {
        return this.body;
    }

    /**
     * 最終更新者を取得
     *
     * @return 最終更新者
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * 最終更新日時を取得
     *
     * @return 最終更新日時
     */
    public Date getDate() {
        return this.date;
    }
}
