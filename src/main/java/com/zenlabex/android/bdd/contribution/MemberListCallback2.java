/*
 * Drives the progress dialog and the response handling for requests sent from the member list
 * screen. onRequest shows a spinner dialog stored on the activity and attaches a cancel listener
 * that sets this callback's cancelled flag, which onTransfer then reports. onResponse first
 * handles two server error codes for any endpoint: 700 opens the update-required screen and 19
 * opens login, and both finish the activity. Otherwise, and only for the group-joining endpoint,
 * it removes the clicked member from the local store and from the list on success, or logs the
 * failure state and shows an error dialog.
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
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.util.ZonLogger;

import org.json.JSONException;
import org.json.JSONObject;

class MemberListCallback2 extends RequestInterceptor {
	final MemberListActivity activity;
	boolean cancelled = false;
	
	MemberListCallback2(MemberListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onRequest(ZonRequest request) {
		// Reset so that a cancel from an earlier request does not abort this one.
		cancelled = false;
		// The dialog is built once and kept on the activity; each request installs its own cancel
		// listener.
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
			activity.progressDialog.setCanceledOnTouchOutside(false);
			activity.progressDialog.show();
		}
		
		// Always true after the block above; show() is called again so that a reused dialog,
		// dismissed by an earlier response, appears again.
		if (activity.progressDialog != null) {
			activity.progressDialog.setOnCancelListener(new MemberListCancelListener(this));
			activity.progressDialog.show();
		}
	}
	
	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		// Checked before the endpoint, so these two codes redirect whichever request this callback
		// is handling.
		if (response.getErrorCode() == 700) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			
			String updateMessage = null;
			String updateUrl = null;
			
			final JSONObject json = response.getJson();
			// If a key is missing, that value stays null, and the update screen is still launched.
			try {
				// optString with a null fallback never throws, but getString throws JSONException
				// when update_url is absent, so a message read before the failure is kept.
				updateMessage = json.optString("message", null);
				updateUrl = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			SplashActivity.launchUpdateRequired(activity, updateMessage, updateUrl);
			activity.finishWithSuccess();
			return;
		} else if (response.getErrorCode() == 19) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			
			SplashActivity.launchLogin(activity, true);
			activity.finishWithSuccess();
			return;
		} else {
			// Responses from any other endpoint get no handling here, and the dialog is not
			// dismissed for them.
			if (request.getEndpoint() == ZonEndpoint.ZON_GROUP_JOINING) {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
				}
				
				if (response.isCompleted()) {
					// The row is found through activity.clickedPosition, so that field must still
					// point at the tapped row when the response arrives.
					MemberListAdapter2 adapter = (MemberListAdapter2)activity.memberListView.getAdapter();
					DocumentRecord item = (DocumentRecord)adapter.getItem(activity.clickedPosition);
					
					DataManager manager = new DataManager(activity);
					// The member is removed from the local store, keyed by the group and the
					// item's key, before it is removed from the adapter.
					manager.deleteGroupMember(activity.groupId, item.getKey());
					
					adapter.remove(item);
					adapter.notifyDataSetChanged();
					activity.memberListView.setAdapter(adapter);
					activity.memberListView.invalidateViews();
					
					activity.setResult(Activity.RESULT_OK);
				} else {
					// Each failure state is only logged; the user sees the same error dialog
					// whatever the state.
					switch (response.getState()) {
					case INTERRUPTED:
						ZonLogger.logDebug("MemberListActivity", "キャンセル"); break;
					case CONNECTION_ERROR:
						ZonLogger.logDebug("MemberListActivity", "接続エラー"); break;
					case TIMEOUT_ERROR:
						ZonLogger.logDebug("MemberListActivity", "タイムアウトエラー"); break;
					case HTTP_ERROR:
						ZonLogger.logDebug("MemberListActivity", "HTTPエラー:" + response.getCode()); break;
					case ZON_ERROR:
						ZonLogger.logDebug("MemberListActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage()); break;
					default: break;
					}
					
					activity.showErrorDialog(R.string.dialog_message_delete_member_failure);
				}
			}
		}
	}
	
	@Override
	protected boolean onTransfer(TransferInfo info) {
		// Returns false once the dialog has been cancelled, and true otherwise.
		return !cancelled;
	}
}
