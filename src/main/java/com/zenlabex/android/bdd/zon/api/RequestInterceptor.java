package com.zenlabex.android.bdd.zon.api;

/**
 * リスナー
 * リクエストの前後の処理などをフックします
 */
public abstract class RequestInterceptor {

	/**
	 * リクエストを受け取ったことを報告します
	 */
	protected void onRequest(ZonRequest request) {
		
	}
	
	/**
	 * 転送を続行するかどうかを判定します
	 * @param info 転送に関する情報
	 * @return true を返した場合は処理を続行します false なら処理を中断します
	 */
	protected boolean onTransfer(TransferInfo info) {
		// The default lets every transfer continue; return false to stop it.
		return true;
	}
	
	/**
	 * レスポンスを受け取ったことを報告します
	 */
	protected void onResponse(ZonRequest request, ZonResponse response) {
	}
	
}
