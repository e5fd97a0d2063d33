package com.zenlabex.android.bdd.zon.data;

/**
 * 既読メンバーデータ (t_read_member の1行)
 */
public class PendingMessage {
    // グループID
    private String groupId;
    // 親ID
    private String parentId;
    // メンバーID
    private String memberId;
    // 表示済み
    private boolean shown;
    // 企業ユーザー
    private boolean companyUser;

    /**
     * コンストラクタ
     *
     * @param groupId  グループID
     * @param parentId 親ID
     * @param memberId メンバーID
     * @param shown    表示済み
     */
    public PendingMessage(String groupId, String parentId, String memberId, boolean shown) {
        this.groupId = groupId;
        this.parentId = parentId;
        this.memberId = memberId;
        this.shown = shown;
    }

    /**
     * グループIDを取得
     *
     * @return グループID
     */
    public String getGroupId() {
        return this.groupId;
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
     * メンバーIDを取得
     *
     * @return メンバーID
     */
    public String getMemberId() {
        return this.memberId;
    }

    /**
     * 表示済みかどうか
     *
     * @return 表示済み
     */
    public boolean isShown() {
        return this.shown;
    }

    /**
     * 企業ユーザーかどうかを設定
     *
     * @param companyUser 企業ユーザー
     */
    public void setCompanyUser(boolean companyUser) {
        this.companyUser = companyUser;
    }

    /**
     * 企業ユーザーかどうか
     *
     * @return 企業ユーザー
     */
    public boolean isCompanyUser() {
        return this.companyUser;
    }
}
