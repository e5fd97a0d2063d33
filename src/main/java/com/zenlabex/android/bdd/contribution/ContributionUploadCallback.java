/*
 * Drives the posting screen's upload request. It shows a spinner dialog while the request runs,
 * lets the user cancel the transfer from that dialog, and handles the server's reply. Error code
 * 700 opens the update-required screen and error code 19 sends the user to login, and each of them
 * closes this screen. For a status post reply, success writes the member, timeline and
 * current-status rows to local storage and finishes with RESULT_OK, while failure shows an error
 * dialog. The cancelled flag is shared with UploadCancelListener, which sets it, while onTransfer
 * reads it.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import org.json.JSONException;
import org.json.JSONObject;

class ContributionUploadCallback extends RequestInterceptor {
    final ContributionActivity activity;

    /**
     * Reset at the start of each request, set by the dialog's cancel listener, and read on every
     * transfer callback.
     */
    boolean cancelled = false;

    ContributionUploadCallback(ContributionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequest(ZonRequest request) {
        // Cleared so that a cancel from an earlier upload does not stop this one.
        cancelled = false;

        // The dialog is built once and reused across requests. It is set back to null only after a
        // status post reply.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_picture_image_uploading));
            activity.progressDialog.setCanceledOnTouchOutside(false);
            activity.progressDialog.show();
            // Canceling the dialog sets cancelled, so the next onTransfer call returns false.
            activity.progressDialog.setOnCancelListener(new UploadCancelListener(this));
        }

        // Also reached for a newly built dialog, which was already shown above.
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
        }
    }

    @Override
    protected boolean onTransfer(TransferInfo transferInfo) {
        // Reports false once the progress dialog has been canceled, and true otherwise.
        return !cancelled;
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
        // Error 700 is checked before the endpoint, so it applies to any request this callback
        // handles.
        if (response.getErrorCode() == 700) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            JSONObject json = response.getJson();
            String message = null;
            String updateUrl = null;
            try {
                // A missing message falls back to null. A missing update_url throws and leaves
                // updateUrl null, while message keeps the value already read.
                message = json.optString("message", null);
                updateUrl = json.getString("update_url");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SplashActivity.launchUpdateRequired(activity, message, updateUrl);
            activity.finishWithSuccess();
            return;
        }
        // Error 19 is likewise checked for any endpoint, before the status post handling.
        if (response.getErrorCode() == 19) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            SplashActivity.launchLogin(activity, true);
            activity.finishWithSuccess();
            return;
        }
        // Read for every reply that reaches this point, but used only on the status post path
        // below.
        JSONObject json = response.getJson();

        // Replies from any other endpoint get no further handling here, and the dialog is left as
        // it is.
        if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_STATUS) {

            // The OK area is made clickable again for both successful and failed status post
            // replies.
            activity.findViewById(R.id.ok_layout).setClickable(true);

            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                // Set to null so the next request builds a fresh dialog with a new cancel listener
                // attached.
                activity.progressDialog = null;
            }
            if (response.isCompleted()) {
                String parentId = null;
                String updateDate = null;
                String imageKind = null;
                String imageId = null;
                try {
                    // A missing parent_id, update_date or image_id throws and leaves that field
                    // and the later ones null. image_kind stays null when it is absent or JSON
                    // null.
                    JSONObject data = json.getJSONObject("data");
                    parentId = data.getString("parent_id");
                    updateDate = data.getString("update_date");
                    imageId = data.getString("image_id");
                    if (!data.isNull("image_kind")) {
                        imageKind = data.getString("image_kind");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ZonLogger.logDebug("ContributionActivity", "parentId:" + parentId);
                // Without a picture file, the image id is forced to an empty string whatever the
                // server returned.
                if (activity.pictureFilePath == null) {
                    imageId = "";
                }
                DataManager dataManager = new DataManager(activity);
                // Writes the posted status, message, update date, parent id and image into this
                // user's local member record.
                dataManager.updateMemberFull(activity.userId, null, null, activity.statusId, -1, null, -1, null, updateDate, activity.message,
                        parentId, imageId, imageKind, -1, 0, false, false);
                // Adds the post to the local timeline under the parent id taken from the reply.
                dataManager.addTimelineMember(parentId, activity.userId, activity.statusId, updateDate, activity.message,
                        imageId, imageKind, true, 0, false, 0);
                // Records the chosen status for this user and group.
                dataManager.insertCurrentStatus(activity.statusId, activity.userId, activity.groupId);

                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.progressDialog = null;
                }
                // Falls back to the generic failure text when the server message is null or empty.
                if (response.getMessage() == null || response.getMessage().length() == 0) {
                    activity.showErrorDialog(R.string.dialog_message_post_status_failure);
                } else {
                    activity.showErrorDialog(response.getMessage());
                }
            }
        }
    }

}
