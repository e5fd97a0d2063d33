/*
 * Drives the screen around each account-registration request. onRequest shows the activity's
 * spinner dialog, creating it on the first request, and attaches a cancel listener bound to this
 * callback. onTransfer lets the transfer go on only while the cancelled flag is false. onResponse
 * sends error code 700 to the update-required screen and 19 to login. A completed login response
 * goes on to profile registration; any other completed response stores the credentials and starts
 * GCM registration. Failures log the response state and show a server or fixed error message.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

class AccountRegisterCallback extends RequestInterceptor {
	final AccountRegisterActivity activity;
	/**
	 * Read by onTransfer on every transfer step; onRequest clears it, so each new request starts
	 * uncancelled.
	 */
	boolean cancelled = false;

	AccountRegisterCallback(AccountRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	protected boolean onTransfer(TransferInfo info) {
		return !cancelled;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		cancelled = false;
		// The dialog is built only once and kept in the activity, so later requests reuse it.
		if (this.activity.progressDialog == null) {
			this.activity.progressDialog = new ProgressDialog(activity);
			this.activity.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.activity.progressDialog.setMessage(this.activity
					.getResources().getText(R.string.dialog_message_connect));
			// ダイアログ外タッチ時の終了を無効化
			this.activity.progressDialog.setCanceledOnTouchOutside(false);
			// ダイアログを表示
			this.activity.progressDialog.show();
		}
		// The cancel listener is attached again on every request, so cancelling acts on the
		// callback that made the current request.
		if (this.activity.progressDialog != null) {
			activity.progressDialog
					.setOnCancelListener(new TaskCancelListener(this));
			activity.progressDialog.show();
		}
	}

	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		if (response.getErrorCode() == 700) {
			// アップデートが必要な場合
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
			JSONObject jsonObject = response.getJson();
			String msg = null;
			String updateUrl = null;
			// optString returns null when "message" is absent. getString throws when "update_url"
			// is missing, which leaves updateUrl null while msg is already read.
			try {
				msg = jsonObject.optString("message", null);
				updateUrl = jsonObject.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(activity, msg, updateUrl);
			this.activity.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}
			SplashActivity.launchLogin(activity, true);
			this.activity.finishWithSuccess();
		} else {
			// The editor is only written in the completed, non-login branch.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity
							.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			
			// A completed login response goes to profile registration.
			if(request.getEndpoint() == ZonEndpoint.ZON_MEMBER_LOGIN && response.isCompleted())
			{
				if (this.activity.progressDialog != null) {
					this.activity.progressDialog.dismiss();
				}
				// プロフィール登録画面へ
				Intent intent = new Intent(activity, ProfileRegisterActivity.class);
				// The caller gets RESULT_OK after profile registration is started, and this
				// activity finishes.
				activity.startActivity(intent);
				// return処理
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
            } else if (response.isCompleted()) {
				// The password is stored only in encrypted form. commit writes synchronously, so
				// both values are saved before registerWithGcm runs.
				editor.putString("user_id", this.activity.userId);
				editor.putString(
						"user_password",
						ZonUtils.encrypt(this.activity.password,
								activity));
				editor.commit();
				// アカウント登録完了
				this.activity.registerWithGcm();
			} else {
				// 完了できなかった場合
				if (this.activity.progressDialog != null) {
					this.activity.progressDialog.dismiss();
				}
				// This switch only logs; the message the user sees is chosen after it.
				switch (response.getState()) {
				case INTERRUPTED:
					// 中断されました
					ZonLogger.logDebug("RegistActivity", "キャンセル");
					break;
				case CONNECTION_ERROR:
					// 接続に失敗しました
					ZonLogger.logDebug("RegistActivity", "接続エラー");
					break;
				case TIMEOUT_ERROR:
					// ZONとの接続がタイムアウトしました
					ZonLogger.logDebug("RegistActivity", "タイムアウトエラー");
					break;
				case HTTP_ERROR:
					// HTTPエラー
					ZonLogger.logDebug("RegistActivity", "HTTPエラー:"
							+ response.getCode());
					break;
				case ZON_ERROR:
					// 処理に失敗しました(サーバー側のエラー)
					ZonLogger.logDebug("RegistActivity", "ZONエラー:"
							+ response.getErrorCode() + "," + response.getMessage());
					break;
				default:
					break;
				}
				if (response.getMessage() != null
						&& response.getMessage().length() != 0) {
					// エラーメッセージがサーバー側で設定されているなら、そちらを使う
					this.activity.showErrorDialog(response.getMessage(), null);
				} else {
					// 固定メッセージ(一応デフォルトを用意)
					this.activity
							.showFieldError(
									R.string.dialog_message_account_register_failure,
									null);
				}
			}
		}
	}
}
