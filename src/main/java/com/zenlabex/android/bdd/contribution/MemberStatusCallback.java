/*
 * Handles the progress dialog and the responses for the member status screen's requests, which
 * load status history pages or remove a status. onRequest builds the activity's dialog when none
 * exists, picks its message by endpoint, and attaches a cancel listener that sets this callback's
 * cancelled flag, which onTransfer reports. onResponse redirects on server codes 700 and 19 for
 * any endpoint. Otherwise it appends a loaded page to the activity, or removes the deleted status
 * from the local store and the adapter. After either endpoint the dialog is nulled on the
 * activity, so the next request builds a fresh one.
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

class MemberStatusCallback extends RequestInterceptor {
	final MemberStatusActivity activity;
	boolean cancelled = false;
	
	MemberStatusCallback(MemberStatusActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onRequest(ZonRequest request) {
		// Reset so that a cancel of a previous request does not abort this one.
		cancelled = false;
		
		if (activity.progressDialog == null) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The message is chosen only when the dialog is built; a reused dialog keeps the
			// message it was built with.
			if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_STATUS) {
				activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
			} else {
				activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_receive));
			}
			activity.progressDialog.setCanceledOnTouchOutside(false);
			activity.progressDialog.show();
			// The cancel listener is attached only when the dialog is built here, so it is bound
			// to the callback that built it.
			activity.progressDialog.setOnCancelListener(new MemberStatusRequestCancelListener(this));
		}
		
		if (activity.progressDialog != null) {
			activity.progressDialog.show();
		}
	}
	
	@Override
	protected void onResponse(ZonRequest request, ZonResponse response) {
		// Both codes are checked before the endpoint, and both leave the screen through
		// finishWithSuccess.
		if (response.getErrorCode() == 700) {
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			
			String updateMessage = null;
			String updateUrl = null;
			
			final JSONObject json = response.getJson();
			try {
				updateMessage = json.optString("message", null);
				// getString throws when update_url is absent, which leaves updateUrl null but
				// keeps a message already read; the update screen opens in either case.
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
			JSONObject json = response.getJson();
			// Both history endpoints share one path: the dialog is dismissed and nulled, then the
			// page is appended, or the failure is logged and reported.
			if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_STATUS_HISTORY || request.getEndpoint() == ZonEndpoint.ZON_MEMBER_COMPANY_STATUS_HISTORY) {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					// Nulling the dialog makes onRequest build a new one, with a new message and
					// cancel listener, for the next request.
					activity.progressDialog = null;
				}
				
				if (response.isCompleted()) {
					activity.appendStatuses(json);
				} else {
					switch (response.getState()) {
					case INTERRUPTED:
						ZonLogger.logDebug("MemberStatusActivity", "キャンセル"); break;
					case CONNECTION_ERROR:
						ZonLogger.logDebug("MemberStatusActivity", "接続エラー"); break;
					case TIMEOUT_ERROR:
						ZonLogger.logDebug("MemberStatusActivity", "タイムアウトエラー"); break;
					case HTTP_ERROR:
						ZonLogger.logDebug("MemberStatusActivity", "HTTPエラー:" + response.getCode()); break;
					case ZON_ERROR:
						ZonLogger.logDebug("MemberStatusActivity", "ZONエラー:" + response.getErrorCode() + "," + response.getMessage()); break;
					default: break;
					}
					
					activity.showErrorDialog(R.string.dialog_message_get_member_status_failure);
				}
			} else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_STATUS) {
				if (activity.progressDialog != null) {
					activity.progressDialog.dismiss();
					activity.progressDialog = null;
				}
				
				// A failed removal shows no dialog and is not logged.
				if (response.isCompleted()) {
					// The removed status id is read back from the request's parent_id parameter
					// and matched against each row's parent id.
					String statusId = request.getParam("parent_id");
					DataManager manager = new DataManager(activity);
					manager.deleteTimelineMembers(statusId);
					
					// Stops at the first matching row, so at most one row is removed per response.
					for (int i=0; i < activity.statusAdapter.getCount(); i++) {
						MemberStatusItem msi = (MemberStatusItem)activity.statusAdapter.getItem(i);
						if (statusId.equals(msi.getParentId())) {
							activity.statusAdapter.remove(msi);
							break;
						}
					}
					
					activity.statusAdapter.notifyDataSetChanged();
					activity.statusListView.invalidateViews();
					
					activity.setResult(Activity.RESULT_OK);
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
