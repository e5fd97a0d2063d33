/*
 * Request interceptor for the image download on the image screen. onRequest shows a spinner dialog
 * kept in the activity's progressDialog field, and onTransfer lets the transfer continue until
 * ImageProgressCancelListener sets cancelled. onResponse routes the result: error code 700 opens
 * the update screen and 19 opens login, both finishing the activity, while an image-get response
 * dismisses the dialog and then either displays the image from imagePath or logs the failure and
 * shows an error dialog.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.ProgressDialog;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

class ImageViewTaskCallback extends RequestInterceptor {

    final ImageViewActivity activity;

    /**
     * Set by ImageProgressCancelListener and reset at the start of each request, so a cancel only
     * stops the request in flight.
     */
    boolean cancelled = false;

    ImageViewTaskCallback(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        this.cancelled = false;

        // The dialog is built once and kept on the activity; onResponse here dismisses it without
        // clearing the field, so later requests reuse the same dialog.
        if (this.activity.progressDialog == null) {
            this.activity.progressDialog = new ProgressDialog(this.activity);
            this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.activity.progressDialog.setMessage(activity.getResources().getText(
                    R.string.dialog_message_connect));
            this.activity.progressDialog.setCanceledOnTouchOutside(false);
            this.activity.progressDialog.show();
            this.activity.progressDialog
                    .setOnCancelListener(new ImageProgressCancelListener(this));
        }
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        if (response.getErrorCode() == 700) {// AppUpdate Required
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            // optString falls back to null when message is absent, while getString throws if
            // update_url is missing; that exception is only printed, so updateUrl stays null when
            // it is passed to launchUpdateRequired.
            JSONObject json = response.getJson();
            String message = null;
            String updateUrl = null;
            try {
                message = json.optString("message", null);
                updateUrl = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SplashActivity.launchUpdateRequired(this.activity, message, updateUrl);
            this.activity.finishWithSuccess();
        } else if (response.getErrorCode() == 19) {// Not Login
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(this.activity, true);
            this.activity.finishWithSuccess();
        } else {
            // Responses for any other endpoint get no handling here.
            if (request.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_IMAGE) {
                if (this.activity.progressDialog != null) {
                    this.activity.progressDialog.dismiss();
                }
                // The response body is not read on success; the image is shown from the activity's
                // imagePath.
                if (response.isCompleted()) {
                    ImageView imageView = (ImageView) this.activity
                            .findViewById(R.id.photo_image_view);
                    this.activity.displayImage(imageView, this.activity.imagePath);
                } else {
                    // Each failure state is only logged, and the same error dialog follows
                    // whatever the state, including INTERRUPTED after a user cancel.
                    switch (response.getState()) {
                        case INTERRUPTED:// キャンセル
                            ZonLogger.logDebug("ImageViewActivity", "キャンセル");
                            break;
                        case CONNECTION_ERROR:// 接続エラー
                            ZonLogger.logDebug("ImageViewActivity", "接続エラー");
                            break;
                        case TIMEOUT_ERROR:// タイムアウトエラー
                            ZonLogger.logDebug("ImageViewActivity", "タイムアウトエラー");
                            break;
                        case HTTP_ERROR:// HTTPエラー
                            ZonLogger.logDebug("ImageViewActivity", "HTTPエラー:" + response.getCode());
                            break;
                        case ZON_ERROR:// ZONエラー
                            ZonLogger.logDebug("ImageViewActivity", "ZONエラー:"
                                    + response.getErrorCode() + "," + response.getMessage());
                            break;
                    }
                    this.activity.showErrorDialog(R.string.dialog_message_image_view_failure);
                }
            }
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
        // The result depends only on the cancel flag; the TransferInfo progress is not inspected.
        return !this.cancelled;
    }

}
