/*
 * Drives UpdateActivity's data update through its network requests, sharing the activity's
 * progressDialog, pendingTarget and pendingSource fields with the extraction handlers. onRequest
 * shows the dialog, and onTransfer lets transfers run until the dialog is cancelled. onResponse
 * routes by endpoint: a downloaded status or stamp tar is extracted on a new thread, and the
 * handler for that thread parses the result and moves to the next step. A status check enables the
 * listed statuses and calls downloadUpdate. A stamp check enables stamps, saves versions and dates
 * in the default preferences and opens DispatchActivity. A failure closes the dialog, then either
 * finishes the activity or shows a retry error.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.util.ZonHandler;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.contribution.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateProgressCallback extends RequestInterceptor {

	final UpdateActivity activity;
	/**
	 * Each handler is set just before its worker thread starts, read by that worker, and cleared
	 * by ProgressDismissListener.
	 */
	ZonHandler imageStatusHandler = null;
	ZonHandler stampStatusHandler = null;
	/**
	 * Set by ProgressCancelListener4 and reset at each new request, so one cancel does not stop
	 * later requests.
	 */
	boolean cancelled = false;

	UpdateProgressCallback(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		cancelled = false;

		// プログレスダイアログの表示
		if (this.activity.progressDialog == null) {
			this.activity.progressDialog = new ProgressDialog(this.activity);
			this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.activity.progressDialog.setMessage(this.activity.getResources().getText(R.string.dialog_message_connect));
			this.activity.progressDialog.setCanceledOnTouchOutside(false);
			this.activity.progressDialog.show();
			this.activity.progressDialog.setOnCancelListener(new ProgressCancelListener4(this));
			this.activity.progressDialog.setOnDismissListener(new ProgressDismissListener(this));
		}
		if (this.activity.progressDialog != null) {
			this.activity.progressDialog.show();
		}
	}

	@Override
	protected boolean onTransfer(TransferInfo info) {
		return this.cancelled == false;
	}

	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		if (response.getErrorCode() == 700) {
			if (this.activity.progressDialog != null) {
				// The field is not nulled here, so a later onRequest reuses this dismissed dialog.
				this.activity.progressDialog.dismiss();
			}

			// アップデート要求
			JSONObject data = response.getJson();
			String message = null;
			String url = null;
			try {
				message = data.optString("message", null);
				// message may be null, and a missing update_url throws and leaves url null, yet
				// the update screen still launches.
				url = data.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(this.activity, message, url);
			activity.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			if (this.activity.progressDialog != null) {
				this.activity.progressDialog.dismiss();
			}

			// ログイン失敗
			SplashActivity.launchLogin(this.activity, true);
			activity.finishWithSuccess();
		} else {
			JSONObject data = response.getJson();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();

			if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_TAR_STATUS) {
				if (response.isCompleted()) {
					// ステータス状態取得成功
					this.imageStatusHandler = new ImageStatusHandler(this);
					new Thread(new StatusTarWorker(this)).start();
				} else {
					if (this.activity.progressDialog != null) {
						this.activity.progressDialog.dismiss();
						this.activity.progressDialog = null;
					}
					// For example, a timeout reaches showError with the retry message, while an
					// interrupted request just finishes the activity.
					if (response.getState() == ResponseState.INTERRUPTED) {
						activity.finish();
					} else {
						activity.showError(R.string.dialog_message_retry_update);
					}
				}
			} else if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_TAR_STAMP) {
				if (response.isCompleted()) {
					// スタンプ取得成功
					this.stampStatusHandler = new StampStatusHandler(this);
					new Thread(new StampTarWorker(this)).start();
				} else {
					if (this.activity.progressDialog != null) {
						this.activity.progressDialog.dismiss();
						this.activity.progressDialog = null;
					}
					if (response.getState() == ResponseState.INTERRUPTED) {
						activity.finish();
					} else {
						activity.showError(R.string.dialog_message_retry_update);
					}
				}
			} else if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_CHECK_STATUS) {
				if (response.isCompleted()) {
					// ステータス情報ありチェック成功
					DataManager dataManager = new DataManager(this.activity);
					try {
						// data.img lists the ids to enable, for example [{"id":5}] calls
						// enableStatus(5).
						JSONArray array = data.getJSONObject("data").getJSONArray("img");
						for (int index = 0; index < array.length(); index += 1) {
							JSONObject obj = array.getJSONObject(index);
							int statusId = obj.getInt("id");
							dataManager.enableStatus(statusId);
						}
						// pendingTarget was set by ImageStatusHandler from status/image.json. It
						// is saved only if the whole array parses, because this commit sits inside
						// the try.
						editor.putString("status_image_version", this.activity.pendingTarget);
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The check date is saved and downloadUpdate runs even when parsing failed, so
					// a missing "img" key still advances the update without saving a version.
					editor.putString("status_check_date", ZonUtils.formatDate(new Date()));
					editor.commit();

					this.activity.downloadUpdate();
				} else {
					if (this.activity.progressDialog != null) {
						this.activity.progressDialog.dismiss();
						this.activity.progressDialog = null;
					}
					if (response.getState() == ResponseState.INTERRUPTED) {
						activity.finish();
					} else {
						activity.showError(R.string.dialog_message_retry_update);
					}
				}
			} else if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_CHECK_STAMP) {
				// Closed before the outcome is checked, so both success and failure continue
				// without a dialog.
				if (this.activity.progressDialog != null) {
					this.activity.progressDialog.dismiss();
					this.activity.progressDialog = null;
				}
				if (response.isCompleted()) {
					// スタンプあり情報チェック成功
					DataManager dataManager = new DataManager(this.activity);
					try {
						JSONArray array = data.getJSONObject("data").getJSONArray("img");
						for (int index = 0; index < array.length(); index += 1) {
							JSONObject obj = array.getJSONObject(index);
							int statusId = obj.getInt("id");
							dataManager.enableStamp(statusId);
						}
						editor.putString("stamp_image_version", this.activity.pendingSource);
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					editor.putString("stamp_check_date", ZonUtils.formatDate(new Date()));
					// require_data_update is removed only on this final successful check.
					editor.remove("require_data_update");
					editor.commit();

					// ディスパッチ画面を開く
					Intent intent = new Intent(this.activity, DispatchActivity.class);
					// CLEAR_TOP removes activities above an existing DispatchActivity in its task
					// rather than stacking another, and this activity then finishes.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					this.activity.startActivity(intent);
					this.activity.finish();
				} else {
					if (response.getState() == ResponseState.INTERRUPTED) {
						activity.finish();
					} else {
						activity.showError(R.string.dialog_message_retry_update);
					}
				}
			}

			// Runs after the endpoint branches for every incomplete response and only logs its
			// state; the branches above have already handled the UI.
			if (response.isCompleted() == false) {
				switch (response.getState()) {
				case INTERRUPTED:
					// キャンセル
					ZonLogger.logDebug("UpdateActivity", "キャンセル");
					break;
				case CONNECTION_ERROR:
					// 接続エラー
					ZonLogger.logDebug("UpdateActivity", "接続エラー");
					break;
				case TIMEOUT_ERROR:
					// タイムアウトエラー
					ZonLogger.logDebug("UpdateActivity", "タイムアウトエラー");
					break;
				case HTTP_ERROR:
					// HTTPエラー
					ZonLogger.logDebug("UpdateActivity", "HTTPエラー:" + response.getCode());
					break;
				case ZON_ERROR:
					// ZONエラー
					ZonLogger.logDebug("UpdateActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
					break;
				default:
					break;
				}
			}
		}
	}
}
