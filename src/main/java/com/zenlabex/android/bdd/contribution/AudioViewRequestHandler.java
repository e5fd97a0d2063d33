/*
 * Drives the audio screen's download request and playback. onRequest shows a spinner progress
 * dialog on the activity, onTransfer lets the transfer go on until that dialog is cancelled, and
 * onResponse dismisses the dialog and branches on the result. Error codes 700 and 19 leave the
 * activity for the update-required or login screen. A completed image download hands the
 * activity's image file to its MediaPlayer and attaches the listeners that start playback and
 * reset the button. The cancelled flag is shared with AudioViewCancelListener and cleared at each
 * new request.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.view.View;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

class AudioViewRequestHandler extends RequestInterceptor {

	final AudioViewActivity activity;
	/**
	 * Set by AudioViewCancelListener when the dialog is cancelled, and read by onTransfer.
	 */
	boolean cancelled = false;
	
	AudioViewRequestHandler(AudioViewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onRequest(ZonRequest request) {
		// Cleared for each request so a cancel from an earlier request does not stop this one.
		cancelled = false;
		
		// 送信中ダイアログの表示.
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
			// Only an outside touch is disabled; other cancels still reach the listener set below.
			activity.progressDialog.setCanceledOnTouchOutside(false);
			activity.progressDialog.show();
			activity.progressDialog.setOnCancelListener(new AudioViewCancelListener(this));
		}
		if (activity.progressDialog != null) {
			activity.progressDialog.show();
		}
	}

	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		
		// Code 700 reads an optional message and update_url, then opens the update-required screen
		// and finishes. If update_url is missing, the JSONException is printed, updateUrl stays
		// null and the launch still happens.
		if (response.getErrorCode() == 700) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			JSONObject json = response.getJson();
			String message = null;
			String updateUrl = null;
			try {
				message = json.optString("message", null);
				updateUrl = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(activity, message, updateUrl);
			activity.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
			// エラー19はログインの強制クリアなので、できるだけAPI利用アクティビティ内で処理し、
			// ここで検知したらアプリを再起動させる。
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			SplashActivity.launchLogin(activity, true);
			activity.finishWithSuccess();
		} else if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_IMAGE) {
				// 画像取得完了.
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}

				// Only the image-get endpoint is handled past the error-code checks; responses
				// from other endpoints get no handling here.
				if (response.isCompleted()) {
					
					// 再生ボタンの表示.
					activity.statusButton.setVisibility(View.VISIBLE);
					
					// prepareAsync returns at once; playback starts later in
					// PlayerPreparedListener. Each failure type is only printed.
					try {
						activity.player.setDataSource(activity.imageFile);
						activity.player.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Both listeners reach the activity's player and button through this handler.
					activity.player.setOnPreparedListener(new PlayerPreparedListener(this));
					activity.player.setOnCompletionListener(new PlayerCompletionListener(this));
					
				} else {
					// 失敗.
					switch (response.getState()) {
					case INTERRUPTED:
						ZonLogger.logDebug("AudioViewActivity", "キャンセル");
						break;
					case CONNECTION_ERROR:
						ZonLogger.logDebug("AudioViewActivity", "接続エラー");
						break;
					case HTTP_ERROR:
						ZonLogger.logDebug("AudioViewActivity", "HTTPエラー:" + response.getCode());
						break;
					case ZON_ERROR:
						ZonLogger.logDebug("AudioViewActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage());
						break;
					case TIMEOUT_ERROR:
						ZonLogger.logDebug("AudioViewActivity", "タイムアウトエラー");
						break;
					}

					activity.showErrorDialog(R.string.dialog_message_image_view_failure);
				}
		}
	}

	@Override
	protected boolean onTransfer(TransferInfo info) {
		// Returns false once the progress dialog has been cancelled, and true otherwise.
		return !cancelled;
	}

}
