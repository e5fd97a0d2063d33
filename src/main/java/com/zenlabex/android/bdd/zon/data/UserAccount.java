package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * ユーザアカウント
 */
public class UserAccount {
    // ユーザID
    private String id;
    // ユーザ名
    private String name;
    // メールアドレス
    private String email;
    // トークン情報
    private String token;
    // 検証済みかどうか
    private boolean verified;
    // 現在ログイン中かどうか
    private boolean active;
    // アバター画像
    private String avatar;
    // 最終ログイン日時
    private Date lastLogin;

    /**
     * コンストラクタ
     */
    public UserAccount() {
    }

    /**
     * コンストラクタ
     *
     * @param id   ユーザID
     * @param name ユーザ名
     */
    public UserAccount(String id, String name) {
        // Leaves email, token, avatar and lastLogin null and verified false.
        this.id = id;
        this.name = name;
    }

    /**
     * コンストラクタ
     *
     * @param id        ユーザID
     * @param name      ユーザ名
     * @param email     メールアドレス
     * @param token     トークン
     * @param verified  検証済みかどうか
     * @param avatar    アバター画像
     * @param lastLogin 最終ログイン日時
     */
    public UserAccount(String id, String name, String email, String token, boolean verified, String avatar, Date lastLogin) {
        // No constructor sets active, so it starts false and only setActive changes it.
        this.id = id;
        this.name = name;
        this.email = email;
        this.token = token;
        this.verified = verified;
        this.avatar = avatar;
        // The Date is kept as given, not copied.
        this.lastLogin = lastLogin;
    }

    /**
     * ユーザIDを取得
     *
     * @return ユーザID
     */
    public String getId() {
        // id has no setter; the no-arg constructor leaves it null permanently.
        return this.id;
    }

    /**
     * ユーザ名を設定
     *
     * @param name ユーザ名
     */
    public void setName(String name) {
        // Apart from active, name is the only field that can change after construction.
        this.name = name;
    }

    /**
     * 現在ログイン中かどうかを設定
     *
     * @param active true：ログイン中、false：ログイン中以外
     */
    public void setActive(boolean active) {
        this.active = active;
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
     * トークンを取得
     *
     * @return トークン
     */
    public String getToken() {
        // Returned exactly as passed to the seven-argument constructor; null for the no-arg and
        // two-arg forms.
        return this.token;
    }

    /**
     * 最終ログイン日時を取得
     *
     * @return 最終ログイン日時
     */
    public Date getLastLogin() {
        return this.lastLogin;
    }

    /**
     * 検証済みかどうかを取得
     *
     * @return true：検証済み, false：未検証
     */
    public boolean isVerified() {
        return this.verified;
    }

    /**
     * 現在ログイン中かどうかを取得
     *
     * @return true：ログイン中, false：ログイン中以外
     */
    public boolean isActive() {
        return this.active;
    }
}
