package com.zenlabex.android.bdd.zon.data;

/**
 * 共有先グループの選択データ
 */
public class GroupItem {
    // グループID
    private String id;
    // グループ名
    private String name;
    // 選択済み
    private boolean checked;

    /**
     * コンストラクタ
     *
     * @param id      グループID
     * @param name    グループ名
     * @param checked 選択済み
     */
    public GroupItem(String id, String name, boolean checked) {
        this.id = id;
        this.name = name;
        this.checked = checked;
    }

    /**
     * グループIDを取得
     *
     * @return グループID
     */
    public String getId() {
        return this.id;
    }

    /**
     * グループ名を取得
     *
     * @return グループ名
     */
    public String getName() {
        return this.name;
    }

    /**
     * 選択済みかどうか
     *
     * @return 選択済み
     */
    public boolean isSelected() {
        return this.checked;
    }

    /**
     * 選択済みを設定
     *
     * @param checked 選択済み
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
