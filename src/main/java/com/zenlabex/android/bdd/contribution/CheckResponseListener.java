/*
 * Receives every response of the status and stamp check and drives the next step on the
 * StatusStampChecker it holds. A check reply whose version differs from the saved one starts a tar
 * download. The tar reply creates an extract handler and starts a background thread that unpacks
 * the archive for that handler. Status always comes first and hands over to the stamp phase
 * through checkStampIfStale. Two error codes end the check by launching another screen and closing
 * the current one, and cancel() is acted on during transfers by flagging the running handlers.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.util.ZonHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckResponseListener extends RequestInterceptor
{
	final StatusStampChecker checker;
	
	
	
	/**
	 * Handler for the running status extraction. It is set before the extraction thread starts
	 * because StatusTarRunnable reads it from this field, and it is cleared on cancel.
	 */
	ZonHandler statusRequest;

	/**
	 * Handler for the running stamp extraction, set the same way for the stamp archive.
	 */
	ZonHandler stampRequest;
	
	
	
	CheckResponseListener(StatusStampChecker checker)
	{
		this.statusRequest = null;
		this.stampRequest = null;
		
		this.checker = checker;		
	}
	

	
	@Override
	protected void onRequest(ZonRequest original)
	{
		// Every request marks the checker busy, so start() ignores further calls until a branch of
		// the chain clears the flag.
		checker.checking = true;
	}



	@Override
	protected void onResponse(ZonRequest original, ZonResponse response)
	{
		// Code 700 opens the update-required screen with the server's message and update_url. The
		// message may be null because optString falls back to it, and if getString throws,
		// updateUrl stays null and the launch still happens.
		if (response.getErrorCode() == 700) {
			JSONObject json = response.getJson();
			String message = null;
			String updateUrl = null;
			try {
				message = json.optString("message", null);
				updateUrl = json.getString("update_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			SplashActivity.launchUpdateRequired(
				checker.context, message, updateUrl);
			checker.context.finishWithSuccess();
			
		} else if (response.getErrorCode() == 19) {
			// Code 19 opens the login screen and closes the current one.
			SplashActivity.launchLogin(checker.context, true);
			checker.context.finishWithSuccess();
			
		} else {
			JSONObject json = response.getJson();
	
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
				checker.context);
			SharedPreferences.Editor editor = sharedPref.edit();
			
			// Dispatches on the endpoint of the original request; each of the four endpoints is
			// one step of the chain.
			if (original.getEndpoint() == ZonEndpoint.ZON_IMAGE_CHECK_STATUS) {
				if (response.isCompleted()) {
					try {
						JSONObject dataObject = json.getJSONObject("data");
						JSONArray imagesArray = dataObject.getJSONArray("img");
						// If data, img or version is missing, the catch leaves newStatusVersion
						// null, and the check below then treats status as up to date.
						checker.newStatusVersion = dataObject.getString("version");

						for (int i = 0; i < imagesArray.length(); i++) {
							JSONObject imageObject = imagesArray.getJSONObject(i);
							int id = imageObject.getInt("id");
							checker.statusImageIds.add(id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A null or unchanged version skips the download, records the check time and
					// moves on to stamps. For example, saved "3" and reported "4" calls
					// downloadStatus("4").
					if (checker.newStatusVersion != null &&
						!checker.newStatusVersion.equals(checker.savedStatusVersion)) {
						checker.downloadStatus(checker.newStatusVersion);
					} else {
						if (checker.callback != null) {
							checker.callback.onStatusFinished();
						}
						
						checker.saveStatusCheckTime();
						checker.checkStampIfStale();
					}
				} else {
					// A failed status check still moves on to stamps but saves no check time, so
					// the next start() asks for status again.
					if (checker.callback != null) {
						checker.callback.onStatusFinished();
					}
					
					if (checker.callback != null) {
						checker.callback.onStatusFailed();
					}
					
					checker.checkStampIfStale();
				}
				
			} else if (original.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_TAR_STATUS) {
				if (response.isCompleted()) {
					// The handler must be stored before the thread starts, because
					// StatusTarRunnable passes listener.statusRequest to the extractor.
					statusRequest = new StatusExtractHandler(this, editor);
					(new Thread(new StatusTarRunnable(this))).start();
				} else {
					// A failed tar download leaves the saved version untouched, so the next check
					// downloads again; stamps are still checked.
					if (checker.callback != null) {
						checker.callback.onStatusFailed();
					}
					
					checker.checkStampIfStale();
				}

			} else if (original.getEndpoint() == ZonEndpoint.ZON_IMAGE_CHECK_STAMP) {
				if (response.isCompleted()) {
					try {
						JSONObject dataObject = json.getJSONObject("data");
						JSONArray imagesArray = dataObject.getJSONArray("img");
						checker.newStampVersion = dataObject.getString("version");

						for (int i = 0; i < imagesArray.length(); i++) {
							JSONObject imageObject = imagesArray.getJSONObject(i);
							Integer id = imageObject.getInt("id");
							checker.stampImageIds.add(id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (checker.newStampVersion != null &&
						!checker.newStampVersion.equals(checker.savedStampVersion)) {
						checker.downloadStamp(checker.newStampVersion);
					} else {
						if (checker.callback != null) {
							checker.callback.onStampFinished();
						}
						
						checker.saveStampCheckTime();
						// When stamps are current this is the last step of the chain, and clearing
						// checking lets start() run again.
						checker.checking = false;
					}
				} else {
					if (checker.callback != null) {
						checker.callback.onStampFinished();
					}
					
					if (checker.callback != null) {
						checker.callback.onStampFailed();
					}
					
					checker.checking = false;
				}

			} else if (original.getEndpoint() == ZonEndpoint.ZON_IMAGE_GET_TAR_STAMP) {
				if (response.isCompleted()) {
					stampRequest = new StampExtractHandler(this, editor);
					(new Thread(new StampTarTask(this))).start();
				} else {
					if (checker.callback != null) {
						checker.callback.onStampFailed();
					}
				}
				
				// checking is cleared for both outcomes of the stamp tar reply.
				checker.checking = false;
			}
		}
	}
	
	
	
	@Override
	protected boolean onTransfer(TransferInfo transfer)
	{
		// Stop any running extraction when the check was cancelled
		if (checker.cancelled) {
			if (statusRequest != null) {
				// Setting stopped is how a cancel reaches the extraction handler. Dropping the
				// reference keeps later transfers from flagging it again.
				statusRequest.stopped = true;
				statusRequest = null;
			}
			
			if (stampRequest != null) {
				stampRequest.stopped = true;
				stampRequest = null;
			}
		}
		
		// Returns false once the check is cancelled and true otherwise, back to
		// RequestInterceptor.
		return checker.cancelled ? false : true;
	}
}
