package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * ユーザのプロフィール情報
 */
public class MemberProfile {
    // ユーザ名
    private String name;
    // ユーザID
    private String id;
    // アバター画像
    private String avatar;
    // 最終ステータス
    private String status;
    // メールアドレス
    private String email;
    // 参加日付
    private Date joinedDate;
    // 管理者権限を持っているかどうか
    private boolean admin;
    // 表示順
    private int rank;
    // あだ名
    private String nickname;
    // 遮断されているかどうか
    private boolean blocked;
    // ミュートしているかどうか
    private boolean muted;
    // 挨拶コメント
    private String greeting;

    /**
     * コンストラクタ
     */
    public MemberProfile() {
    }

    /**
     * コンストラクタ
     *
     * @param name       ユーザ名
     * @param id         ユーザID
     * @param avatar     アバター画像
     * @param status     最終ステータス
     * @param email      メールアドレス
     * @param admin      管理者権限を持っているかどうか
     * @param joinedDate 参加日付
     */
    public MemberProfile(String name, String id, String avatar, String status, String email, boolean admin, Date joinedDate) {
        // The argument order puts admin before joinedDate. nickname, greeting, rank, blocked and
        // muted are not set here and start as null, 0 or false.
        this.name = name;
        this.id = id;
        this.avatar = avatar;
        this.status = status;
        this.email = email;
        // The Date is kept as given, not copied.
        this.joinedDate = joinedDate;
        this.admin = admin;
    }

    /**
     * ID情報を取得
     *
     * @return ID情報
     */
    public String getId() {
        // id has no setter, so the parameterized constructor fixes it and the no-arg constructor
        // leaves it null.
        return this.id;
    }

    /**
     * あだ名を設定
     *
     * @param nickname あだ名
     */
    public void setNickname(String nickname) {
        // Stored separately from name; getName keeps returning the constructor value.
        this.nickname = nickname;
    }

    /**
     * 挨拶コメントを設定
     *
     * @param greeting 挨拶コメント
     */
    public void setGreeting(String greeting) {
        this.greeting = greeting;
    }

    /**
     * 表示順を設定
     *
     * @param rank 表示順
     */
    public void setRank(int rank) {
        // No range check. 0 is also the value when setRank is never called, so an unset rank
        // cannot be told apart from rank 0.
        this.rank = rank;
    }

    /**
     * 管理者権限を持っているかどうかを取得
     *
     * @return true：管理者権限を持っている、false：管理者権限を持っていない
     */
    public boolean isAdmin() {
        return this.admin;
    }

    /**
     * 挨拶コメントを取得
     *
     * @return 挨拶コメント
     */
    public String getGreeting() {
        return this.greeting;
    }

    /**
     * 参加日付を取得
     *
     * @return 参加日付
     */
    public Date getJoinedDate() {
        return this.joinedDate;
    }

    /**
     * 表示順を取得
     *
     * @return 表示順
     */
    public int getRank() {
        return this.rank;
    }

    /**
     * 最終ステータスを取得
     *
     * @return 最終ステータス
     */
    public String getStatus() {
        return this.status;
    }

    /**
     * アバター画像を取得
     *
     * @return アバター画像
     */
    public String getAvatar() {
        return this.avatar;
    }

    /**
     * ユーザ名を取得
     *
     * @return ユーザ名
     */
    public String getName() {
        return this.name;
    }

    /**
     * メールアドレスを取得
     *
     * @return メールアドレス
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * あだ名を取得
     *
     * @return あだ名
     */
    public String getNickname() {
        return this.nickname;
    }

    /**
     * 遮断されているかどうかを取得
     *
     * @return true：遮断されている、false：遮断されていない
     */
    public boolean isBlocked() {
        return this.blocked;
    }

    /**
     * ミュートしているかどうかを設定
     *
     * @param muted true：ミュートしている、false：ミュートしていない
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * 遮断されているかどうかを設定
     *
     * @param blocked true：遮断されている、false：遮断されていない
     */
    public void setBlocked(boolean blocked) {
        // blocked and muted are independent flags; setting one leaves the other unchanged.
        this.blocked = blocked;
    }
}
