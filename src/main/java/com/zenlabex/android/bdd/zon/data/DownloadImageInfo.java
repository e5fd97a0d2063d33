package com.zenlabex.android.bdd.zon.data;

import java.util.Date;

/**
 * ダウンロード待ち画像データ (t_download_image の1行)
 */
public class DownloadImageInfo {
    // 画像ID
    private String imageId;
    // メンバーID (プロフィール画像)
    private String memberId;
    // プロフィール画像更新日時
    private Date imageUpdate;
    // グループID (グループ画像)
    private String groupId;
    // グループ画像更新日時
    private Date groupImageUpdate;

    /**
     * コンストラクタ
     *
     * @param imageId          画像ID
     * @param memberId         メンバーID
     * @param imageUpdate      プロフィール画像更新日時
     * @param groupId          グループID
     * @param groupImageUpdate グループ画像更新日時
     */
    public DownloadImageInfo(String imageId, String memberId, Date imageUpdate, String groupId,
            Date groupImageUpdate) {
        this.imageId = imageId;
        this.memberId = memberId;
        this.imageUpdate = imageUpdate;
        this.groupId = groupId;
        this.groupImageUpdate = groupImageUpdate;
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
     * メンバーIDを取得
     *
     * @return メンバーID
     */
    public String getProfileId() {
        return this.memberId;
    }

    /**
     * プロフィール画像更新日時を取得
     *
     * @return プロフィール画像更新日時
     */
    public Date getProfileDate() {
        return this.imageUpdate;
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
     * グループ画像更新日時を取得
     *
     * @return グループ画像更新日時
     */
    public Date getGroupDate() {
        return this.groupImageUpdate;
    }
}
