package com.zenlabex.android.bdd.zon.api;

/**
 * 画像を転送する方向
 */
public enum TransferDirection {
	/**
	 * アップロード
	 */
	UPLOAD,
	/**
	 * ダウンロード
	 */
	DOWNLOAD;
}
