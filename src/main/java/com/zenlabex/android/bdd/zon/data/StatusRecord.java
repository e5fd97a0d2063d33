package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * ステータスオブジェクト
 */
public class StatusRecord {
    // ステータスタイトル
    private String title;
    // 作成者
    private String author;
    // ロケーション
    private String location;
    // 所有者
    private String owner;
    // 日付
    private Date date;
    // 件数
    private int count;
    // 対応するタグ
    private String tag;
    // 概要
    private String summary;
    // サムネイル情報
    private String thumbnail;
    // アイコン情報
    private String icon;
    // 本文
    private String body;
    // 表示状態が「表示」かどうか
    private boolean shown;
    // 表示状態が「非表示」かどうか
    private boolean hidden;
    // バッジ
    private String badge;

    /**
     * コンストラクタ
     *
     * @param title    ステータスタイトル
     * @param author   作成者
     * @param location ロケーション
     * @param owner    所有者
     * @param date     日付
     */
    public StatusRecord(String title, String author, String location, String owner, Date date) {
        // Only these five fields are set here. count stays 0, shown and hidden stay false, and
        // tag, summary, thumbnail, icon, body and badge stay null until their setters run.
        // location, author and owner have no setters, so they keep these values.
        this.title = title;
        this.author = author;
        this.location = location;
        this.owner = owner;
        // The Date is stored as given, not copied, so later changes to the caller's object show
        // through getDate.
        this.date = date;
    }

    /**
     * 日付を取得
     *
     * @return 日付
     */
    public Date getDate() {
        return this.date;
    }

    /**
     * ステータスタイトルを取得
     *
     * @return ステータスタイトル
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 作成者を取得
     *
     * @return 作成者
     */
    public String getAuthor() {
        return this.author;
    }

    /**
     * 所有者を取得
     *
     * @return 所有者
     */
    public String getOwner() {
        return this.owner;
    }

    /**
     * ロケーションを取得
     *
     * @return ロケーション
     */
    public String getLocation() {
        return this.location;
    }

    /**
     * 概要を取得
     *
     * @return 概要
     */
    public String getSummary() {
        return this.summary;
    }

    /**
     * サムネイル情報を取得
     *
     * @return サムネイル情報
     */
    public String getThumbnail() {
        return this.thumbnail;
    }

    /**
     * アイコン情報を取得
     *
     * @return アイコン情報
     */
    public String getIcon() {
        return this.icon;
    }

    /**
     * 件数を取得
     *
     * @return 件数
     */
    public int getCount() {
        return this.count;
    }

    /**
     * 件数を設定
     *
     * @param count 件数
     */
    public void setCount(int count) {
        // No range check: any int, including a negative one, is kept as is.
        this.count = count;
    }

    /**
     * ステータスタイトルを設定
     *
     * @param title ステータスタイトル
     */
    public void setTitle(String title) {
        // title is the only constructor value that can be replaced later.
        this.title = title;
    }

    /**
     * 表示状態が「表示」かどうかを設定
     *
     * @param shown true：表示状態が「表示」, false：表示状態が「表示」以外
     */
    public void setShown(boolean shown) {
        // shown and hidden are separate flags and neither setter touches the other, so both can be
        // false, or both true, at the same time.
        this.shown = shown;
    }

    /**
     * 本文を取得
     *
     * @return 本文
     */
    public String getBody() {
        return this.body;
    }

    /**
     * 本文を設定
     *
     * @param body 本文
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * 表示状態が「非表示」かどうかを設定
     *
     * @param hidden true：表示状態が「非表示」, false：表示状態が「非表示」以外
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * 対応するタグを設定
     *
     * @param tag 対応するタグ
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * アイコン情報を設定
     *
     * @param icon アイコン情報
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * サムネイル情報を設定
     *
     * @param thumbnail サムネイル情報
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * 概要を設定
     *
     * @param summary 概要
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * 対応するタグを取得
     *
     * @return 対応するタグ
     */
    public String getTag() {
        return this.tag;
    }

    /**
     * バッジを設定
     *
     * @param badge バッジ
     */
    public void setBadge(String badge) {
        this.badge = badge;
    }

    /**
     * バッジを取得
     *
     * @return バッジ
     */
    public String getBadge() {
        return this.badge;
    }
}
