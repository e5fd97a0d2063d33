package com.zenlabex.android.bdd.zon.data;

/**
 * 未送信の既読情報 (t_read_info の1行)
 */
public class ReadInfo {
    // 親ID
    private String parentId;
    // グループID
    private String groupId;
    // 企業ユーザー
    private boolean companyUser;

    /**
     * コンストラクタ
     *
     * @param parentId 親ID
     * @param groupId  グループID
     * @param memberId メンバーID
     */
    public ReadInfo(String parentId, String groupId, String memberId) {
        this.parentId = parentId;
        this.groupId = groupId;
    }

    /**
     * 親IDを取得
     *
     * @return 親ID
     */
    public String getPostId() {
        return this.parentId;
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
    public boolean isCompany() {
        return this.companyUser;
    }
}
