package com.zenlabex.android.bdd.zon.data;

/**
 * 文字列ペア
 */
public class StringPair {
    // 第1要素
    private String first;
    // 第2要素
    private String second;

    // 第1要素拡張情報
    private String firstExtra;
    // 第2要素拡張情報
    private String secondExtra;

    /**
     * コンストラクタ
     *
     * @param first 第1要素
     * @param second 第2要素
     */
    public StringPair(String first, String second) {
        // Only the two main values are set here; firstExtra and secondExtra stay null until their
        // setters are called.
        this.first = first;
        this.second = second;
    }

    /**
     * 第1要素を取得
     *
     * @return 第1要素
     */
    public String getFirst() {
        return this.first;
    }

    /**
     * 第1要素拡張情報を設定
     *
     * @param firstExtra 第1要素拡張情報
     */
    public void setFirstExtra(String firstExtra) {
        // Extras are optional and independent of the pair; setting one never changes first or
        // second.
        this.firstExtra = firstExtra;
    }

    /**
     * 第1要素拡張情報を取得
     *
     * @return 第1要素拡張情報
     */
    public String getFirstExtra() {
        return this.firstExtra;
    }

    /**
     * 第2要素拡張情報を設定
     *
     * @param secondExtra 第2要素拡張情報
     */
    public void setSecondExtra(String secondExtra) {
        this.secondExtra = secondExtra;
    }

    /**
     * 第2要素拡張情報を取得
     *
     * @return 第2要素拡張情報
     */
    public String getSecondExtra() {
        return this.secondExtra;
    }
}
