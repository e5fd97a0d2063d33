package com.zenlabex.android.bdd.contribution;

/**
 * 同期対象のレコードのIDとパスを通知するコールバック.
 */
public abstract class StringPairCallback {
    /**
     * 成功時のコールバック.
     * @param objectId レコードID
     * @param imagePath 画像のパス
     */
    protected void onResult(String objectId, String imagePath) {
    }
}
