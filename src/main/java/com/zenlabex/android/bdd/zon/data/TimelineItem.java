package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * タイムラインデータ
 */
public class TimelineItem {
    // 親ID
    private String id;
    // 作成者
    private String memberId;
    // 画像ID
    private String imageId;
    // タイプ
    private int type;
    // 更新日付
    private Date updated;
    // タイトル
    private String title;
    // 既読件数
    private int readCount;
    // コメント件数
    private int commentCount;
    // 最新コメント
    private String lastComment;
    // 未読件数
    private int unreadCount;

    /**
     * コンストラクタ
     *
     * @param id       親ID
     * @param memberId 作成者
     * @param imageId  画像ID
     * @param type     タイプ
     * @param updated  更新日付
     */
    public TimelineItem(String id, String memberId, String imageId, int type, Date updated) {
        // id is the parent ID, not an ID of its own. Only these five fields are set here; title
        // and lastComment start null and the three counts start at 0 until their setters run.
        this.id = id;
        this.memberId = memberId;
        this.imageId = imageId;
        this.type = type;
        // The Date is stored as given, so later changes to the caller's object show through
        // getUpdated.
        this.updated = updated;
    }

    /**
     * 親IDを取得
     *
     * @return 親ID
     */
    public String getId() {
        // id, memberId, imageId, type and updated have no setters.
        return this.id;
    }

    /**
     * タイトルを設定
     *
     * @param title タイトル
     */
    public void setTitle(String title) {
        this.title = title;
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
     * 既読件数を設定
     *
     * @param readCount 既読件数
     */
    public void setReadCount(int readCount) {
        // Counts are stored as given with no range check, and nothing here ties readCount,
        // commentCount and unreadCount to each other.
        this.readCount = readCount;
    }

    /**
     * コメント件数を設定
     *
     * @param commentCount コメント件数
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * 最新コメントを設定
     *
     * @param lastComment 最新コメント
     */
    public void setLastComment(String lastComment) {
        this.lastComment = lastComment;
    }

    /**
     * 未読件数を設定
     *
     * @param unreadCount 未読件数
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * 画像IDを取得
     *
     * @return 画像ID
     */
    public String getImageId() {
        return this.imageId;
    }

    /**
     * 作成者を取得
     *
     * @return 作成者
     */
    public String getMemberId() {
        return this.memberId;
    }

    /**
     * タイプを取得
     *
     * @return タイプ
     */
    public int getType() {
        return this.type;
    }

    /**
     * 既読件数を取得
     *
     * @return 既読件数
     */
    public int getReadCount() {
        return this.readCount;
    }

    /**
     * コメント件数を取得
     *
     * @return コメント件数
     */
    public int getCommentCount() {
        return this.commentCount;
    }

    /**
     * 最新コメントを取得
     *
     * @return 最新コメント
     */
    public String getLastComment() {
        return this.lastComment;
    }

    /**
     * 更新日付を取得
     *
     * @return 更新日付
     */
    public Date getUpdated() {
        return this.updated;
    }

    /**
     * 未読件数を取得
     *
     * @return 未読件数
     */
    public int getUnreadCount() {
        return this.unreadCount;
    }
}
