package com.zenlabex.android.bdd.zon.api;

/**
 * ZonRequestのエンドポイントを指定します
 */
public enum ZonEndpoint {
	
	/**
	 * Has no case in endpointPathFor, so its path is "" and the URL stops at the server path.
	 * Every constant added below needs a matching case there, or it silently maps to "" the same
	 * way.
	 */
	ZON_NONE,
	/**
	 * メンバーの重複確認
	 */
	ZON_MEMBER_IS_EXISTS,
	/**
	 * メンバー登録
	 */
	ZON_MEMBER_REGISTER,
	/**
	 * ログイン
	 */
	ZON_MEMBER_LOGIN,
	/**
	 * 秘密の質問を取得する
	 */
	ZON_MEMBER_GET_QUESTION,
	/**
	 * 秘密の質問の回答を投稿する
	 */
	ZON_MEMBER_POST_ANSWER,
	/**
	 * 新しいパスワードを登録する
	 */
	ZON_MEMBER_POST_NEW_PASSWORD,
	/**
	 * 新しい秘密の質問を登録する
	 */
	ZON_MEMBER_POST_NEW_QUESTION,
	/**
	 * プロファイルを投稿する
	 */
	ZON_MEMBER_POST_PROFILE,
	/**
	 * プロファイルを取得する
	 */
	ZON_MEMBER_GET_PROFILE,
	/**
	 * ネット部を作成する
	 */
	ZON_GROUP_REGISTER,
	/**
	 * ネット部を削除する
	 */
	ZON_GROUP_DELETE,
	/**
	 * ネット部情報を変更する
	 */
	ZON_GROUP_CHANGE,
	/**
	 * ネット部情報を投稿する
	 */
	ZON_GROUP_POST_GROUP_INFO,
	/**
	 * ネット部員リストを取得する
	 */
	ZON_GROUP_MEMBER_LIST,
	/**
	 * ネット部に加入／脱退
	 */
	ZON_GROUP_JOINING,
	/**
	 * 加入ネット部リスト
	 */
	ZON_GROUP_BELONG_LIST,
	/**
	 * ネット部に投稿したユーザリスト
	 */
	ZON_GROUP_POSTED_GROUP_LIST,
	/**
	 * 既読フラグをON/OFF
	 */
	ZON_GROUP_POST_READ,
	/**
	 * 個人タイムライン投稿用
	 */
	ZON_MEMBER_POST_STATUS,
	/**
	 * 個人タイムライン削除用
	 */
	ZON_MEMBER_REMOVE_STATUS,
	/**
	 * メンバーリストへの通知情報登録
	 */
	ZON_MEMBER_POST_NOTIFICATION_INFO,
	/**
	 * メンバーへの個別メッセージ登録
	 */
	ZON_MEMBER_POST_MESSAGE,
	/**
	 * ユーザーのタイムラインを取得する
	 */
	ZON_MEMBER_STATUS_HISTORY,
	/**
	 * ネット部内のコメントを返すAPI
	 */
	ZON_GROUP_COMMENT_LIST,
	/**
	 * コメント削除
	 */
	ZON_MEMBER_REMOVE_COMMENT,
	/**
	 * 画像着せ替えパターンの検出、全ダウンロード API
	 */
	ZON_IMAGE_CHECK_STATUS, 
	/**
	 * 画像着せ替えパターンのZIPダウンロードAPI
	 */
	ZON_IMAGE_GET_ZIP_STATUS,
	/**
	 * 画像スタンプのパターンの検出、全ダウンロード API
	 */
	ZON_IMAGE_CHECK_STAMP,
	/**
	 * 画像スタンプのZIPダウンロードAPI
	 */
	ZON_IMAGE_GET_ZIP_STAMP,
	/**
	 * 画像取得API
	 */
	ZON_IMAGE_GET_IMAGE,
	/**
	 * 組織プロフィール画像（会社バナー）パターンの検出、全ダウンロードAPI
	 */
	ZON_IMAGE_CHECK_ORG_PRF_IMAGE,
	/**
	 * 組織プロフィール画像（会社バナー）ダウンロードAPI
	 */
	ZON_IMAGE_GET_ORG_PRF_IMAGE,
	/**
	 * 既読読み込み状態取得
	 */
	ZON_GROUP_READ_MEMBER_LIST,
	/**
	 * 全メンバー取得
	 */
	ZON_MEMBER_GET_ALL_MEMBER,
	/**
	 * ダイレクトメッセージ登録
	 */
	ZON_MEMBER_POST_DM,
	/**
	 * ダイレクトメッセージ受信リスト、送信リスト取得
	 */
	ZON_MEMBER_DM_LIST,
	/**
	 * ダイレクトメッセージ削除
	 */
	ZON_MEMBER_REMOVE_DM,
	/**
	 * スタンプ用タールパターン一括ダウンロード
	 */
	ZON_IMAGE_GET_TAR_STATUS,
	/**
	 * 未ダウンロードスタンプタールファイルダウンロード
	 */
	ZON_IMAGE_GET_TAR_STAMP,
	/**
	 * スタンプによるつぶやき投稿
	 */
	ZON_GROUP_STAMP_SPEAK,
	/**
	 * 指定ユーザの画像をダウンロードします。
	 */
	ZON_IMAGE_GET_IMAGE_ICON,
	/**
	 * 退会APIを呼び出す
	 */
	ZON_MEMBER_DELETE,
	/**
	 * 不適切情報を投稿する
	 */
	ZON_MEMBER_POST_INAPPROPRIATE,
	/**
	 * Jnoticeリクエスト（記事リスト取得）
	 */
	ZON_MEMBER_GET_JNOTICE_LIST,
	/**
	 * Jnoticeリクエスト（記事詳細取得）
	 */
	ZON_MEMBER_GET_JNOTICE_DETAIL,
	/**
	 * 会社名表示リクエスト
	 */
	ZON_MEMBER_GET_DISPLAY_COMPANY,
	/**
	 * 会社名表示リクエスト
	 */
	ZON_MEMBER_POST_DISPLAY_COMPANY,
	/**
	 * 既読 POST
	 */
	ZON_GROUP_POST_READ_COMPANY,
	/**
	 * ネット部コメント取得
	 */
	ZON_GROUP_COMPANY_COMMENT_LIST,
	/**
	 * 履歴  個人タイムライン取得
	 */
	ZON_MEMBER_COMPANY_STATUS_HISTORY,
	/**
	 * ネット部メンバーのタイムライン取得
	 */
	ZON_GROUP_MEMBER_TIMELINE,	
}
