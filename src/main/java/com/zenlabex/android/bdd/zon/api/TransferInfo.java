/*
 * Holds the offset, length, file name and direction of one image transfer step, which
 * ZonRequest.checkTransfer hands to RequestInterceptor.onTransfer.
 */
package com.zenlabex.android.bdd.zon.api;

/**
 * 画像データ転送中に送られる情報
 *
 */
public final class TransferInfo {

	private int offset;
	private int length;
	private String fileName;
	private TransferDirection direction;
	
	public TransferInfo(int offset, int length, String filename, TransferDirection direction) {
		this.offset = offset;
		this.length = length;
		this.fileName = filename;
		this.direction = direction;
	}
	
}
