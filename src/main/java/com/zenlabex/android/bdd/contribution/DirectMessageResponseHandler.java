/*
 * Handles the direct message API calls of one conversation: it shows a progress dialog while
 * posting or removing a message, and on each response updates the local store through DataManager
 * and redraws the activity's list. Codes 700 and 19 send the user to the update or login screen
 * and finish the activity before any endpoint handling. List responses either replace the cached
 * conversation on the first load or collect older pages into the activity's pendingMessages.
 * Cancelling the dialog sets dismissed, which onTransfer reports back to the interceptor.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.zenlabex.android.bdd.zon.api.RequestInterceptor;
import com.zenlabex.android.bdd.zon.api.ResponseState;
import com.zenlabex.android.bdd.zon.api.TransferInfo;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.api.ZonRequest;
import com.zenlabex.android.bdd.zon.api.ZonResponse;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.MemberProfile;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DirectMessageResponseHandler extends RequestInterceptor {
	
	/**
	 * Set by ProgressCancelListener when the dialog is cancelled, and reset at the start of every
	 * request.
	 */
	boolean dismissed = false;
	final DirectMessageActivity activity;
	
	DirectMessageResponseHandler(DirectMessageActivity activity) {
		this.activity = activity;
	}
	
    @Override
	protected void onRequest(ZonRequest request) {
		dismissed = false;
        // A dialog is created only for post and remove, and only when none exists; a list request
        // shows an existing dialog but never creates one.
        if (activity.progressDialog == null && (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_DM || 
        		request.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_DM)) {
        	activity.progressDialog = new ProgressDialog(activity);
        	activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_DM) {
        		// The presence of image_data chooses the upload message over the plain send
        		// message.
        		if (request.hasImageData("image_data")) {
        			activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_picture_image_uploading));
        		} else {
        			activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_send));
        		}
        	} else {
        		activity.progressDialog.setMessage(activity.getResources().getText(R.string.dialog_message_connect));
        	}
        	activity.progressDialog.setCanceledOnTouchOutside(false);
        	activity.progressDialog.show();
        	activity.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        }
        // Any existing dialog is shown for every request type, including one left from an earlier
        // call.
        if (activity.progressDialog != null) {
        	activity.progressDialog.show();
        }
    }

    @Override
    protected void onResponse(ZonRequest request, ZonResponse response) {
    	if (response.getErrorCode() == 700) {
	    	if (activity.progressDialog != null) {
	    		activity.progressDialog.dismiss();
	    	}
	    	JSONObject json = response.getJson();
	    	String info = null;
	    	String url = null;
			try {
				// optString yields null for a missing message, while a missing update_url throws,
				// leaving url null.
				info = json.optString("message", null);
				url = json.getString("update_url");
			} catch (JSONException e) {
				// 無視
				e.printStackTrace();
			}
			SplashActivity.launchUpdateRequired(activity, info, url);
			activity.finishWithSuccess();
		} else if (response.getErrorCode() == 19) {
	    	if (activity.progressDialog != null) {
	    		activity.progressDialog.dismiss();
	    	}
	    	SplashActivity.launchLogin(activity, true);
			activity.finishWithSuccess();
		} else {
	    	JSONObject json = response.getJson();
	    	DataManager dataManager = new DataManager(activity);
	    	FileManager fileManager = new FileManager(activity);
	    	
	    	if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_DM_LIST) {
	    		if (response.isCompleted()) {
	    			activity.setResult(Activity.RESULT_OK);

			    	activity.loading = false;
			    	
			    	int length = 0;

			    	// On the first list response the member's cached messages are deleted and
			    	// paging state reset, so the server's list replaces the local copy.
			    	if (activity.initialized) {
			    		activity.initialized = false;
			    		activity.olderMessageId = null;
			    		activity.pendingMessages.clear();
			    		dataManager.deleteMessagesByMember(activity.targetMemberId);
			    	}
			    	
			    	try {
			    		JSONObject data = json.getJSONObject("data");
				    	JSONArray messages = data.getJSONArray("message");
				    	length = messages.length();
				    	
				    	// A full page means more may exist: with get_count 50, 50 returned
				    	// messages give true and 30 give false.
				    	activity.hasOlderMessages = length == Integer.parseInt(request.getParam("get_count"));
				    	
				    	for (int index = 0; index < length; index++) {
				    		JSONObject jsonObject = messages.getJSONObject(index);
				    		String messageId = null;
				    		// Each field is checked with isNull, so missing or JSON null values
				    		// stay null.
				    		if (!jsonObject.isNull("message_id")) {
				    			messageId = jsonObject.getString("message_id");
				    		}
				    		String message = null;
				    		if (!jsonObject.isNull("message")) {
				    			message = jsonObject.getString("message");
				    		}
				    		String fromMemberId = null;
				    		if (!jsonObject.isNull("from_member_id")) {
				    			fromMemberId = jsonObject.getString("from_member_id");
				    		}
				    		String imageId = null;
				    		if (!jsonObject.isNull("image_id")) {
				    			imageId = jsonObject.getString("image_id");
				    		}
				    		String pictId = null;
				    		if (!jsonObject.isNull("pict_id")) {
				    			pictId = jsonObject.getString("pict_id");
				    		}
				    		String updateDate = null;
				    		if (!jsonObject.isNull("update_date")) {
				    			updateDate = jsonObject.getString("update_date");
				    		}
				    		String unique = null;
				    		if (!jsonObject.isNull("unique_code")) {
				    			unique = jsonObject.getString("unique_code");
				    		}
							// Newest pages (no older id set) go into the database; older pages are
							// kept only in memory in pendingMessages.
							if (activity.olderMessageId == null) {
					    		dataManager.addDirectMessageInfo(messageId, unique,
					    				ZonUtils.htmlToText(message), imageId, activity.targetMemberId,
					    				!fromMemberId.equals(activity.targetMemberId), updateDate);
					    		dataManager.updateDirectMessagePict(messageId, pictId);
							} else {
								activity.pendingMessages.add(new MemberProfile(messageId,
										ZonUtils.htmlToText(message), imageId, pictId, activity.targetMemberId,
						    				!fromMemberId.equals(activity.targetMemberId), ZonUtils.parseDateWithFormats(updateDate)));
							}
				    	}
			    	} catch (JSONException e) {
			    		e.printStackTrace();
					}

			    	// 最新メッセージのときはリストの最終行にスクロールする
					if (activity.olderMessageId == null) {
				    	// メッセージリスト（全部）を取得する
				    	ArrayList<MemberProfile> list = dataManager.getMessages(activity.targetMemberId);
				    	// An empty store leaves the list, the last id and the read state
				    	// untouched.
				    	if (list.size() > 0) {
				    		activity.lastMessageId = dataManager.getLastMessageId(activity.targetMemberId);
				    		// リスト表示する
				    		activity.refreshList(list);
				    		activity.commentListView.setSelection(activity.commentAdapter.getCount() - 1);
				    		activity.updateMessageState();
				    		dataManager.updateDirectMessageRead(activity.targetMemberId);
				    	}
					} else {
						// 以前のメッセージを読み込んだ場合は読み込んだ件数の位置にスクロールする
						if (length > 0) {
							// loading is set only when this page had messages; together with the
							// size check below it picks the scroll position.
							activity.loading = true;
						}
						// Pending messages are kept in ascending numeric id order by
						// MessageIdComparator.
						Collections.sort(activity.pendingMessages, new MessageIdComparator(this));
				    	// リスト表示する
				    	ArrayList<MemberProfile> list = dataManager.getMessages(activity.targetMemberId);
				    	if (list.size() > 0) {
				    		activity.refreshList(list);
							// E.g. 50 pending messages and a 50-message page select position 51,
							// one row past the page length; otherwise the selection is the page
							// length itself.
							if (activity.pendingMessages.size() % 50 == 0 && activity.loading) {
								activity.commentListView.setSelection(length + 1);
							} else {
								activity.commentListView.setSelection(length);
							}
						}
					}
				} else {
					// A failed first list request also clears initialized, so a later success will
					// not delete the cache.
					activity.initialized = false;
				}

				// Runs after success and failure alike: it re-enables the read-more button
				// disabled by ReadMoreClickListener, if the first child view holds one.
				View wrapperView = activity.commentListView.getChildAt(0);
		    	if (wrapperView != null) {
			    	View button = wrapperView.findViewById(R.id.button1);
			    	if (button != null) {
			    		button.setEnabled(true);
			    	}
		    	}
	    	} else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_REMOVE_DM) {
		    	// The dialog is dismissed and dropped so the next post or remove request builds a
		    	// fresh one.
		    	if (activity.progressDialog != null) {
		    		activity.progressDialog.dismiss();
		    		activity.progressDialog = null;
		    	}
		    	// Code 50 is handled like success, so the message is removed locally as well.
		    	if (response.isCompleted() || response.getErrorCode() == 50) {
					dataManager.deleteDirectMessage(request.getParam("message_id"));
					ArrayList<MemberProfile> pendingMessages = activity.pendingMessages;
					for (MemberProfile message : pendingMessages) {
						// Pending items carry the message id in getName; the loop breaks right
						// after removing, since continuing a for-each over a modified ArrayList
						// throws ConcurrentModificationException.
						if (message.getName().equals(request.getParam("message_id"))) {
							pendingMessages.remove(message);
							break;
						}
					}
					ArrayList<MemberProfile> list = dataManager.getMessages(activity.targetMemberId);
					activity.lastMessageId = dataManager.getLastMessageId(activity.targetMemberId);
					activity.refreshList(list);
					if (list.size() > 0) {
						activity.commentListView.setSelection(activity.commentAdapter.getCount() - 1);
					}
					activity.updateMessageState();
		    	} else {
		    		// Interrupted responses end silently; others show the server message, or a
		    		// fixed text when it is empty.
		    		if (response.getState() != ResponseState.INTERRUPTED) {
			    		// エラーダイアログ
		    			if (response.getMessage() != null && response.getMessage().length() != 0) {
		    				activity.showErrorDialog(response.getMessage());
		    			} else {
			    			activity.showErrorResource(R.string.dialog_message_remove_message_failure);
		    			}
		    		}
		    	}
	    	} else if (request.getEndpoint() == ZonEndpoint.ZON_MEMBER_POST_DM) {
		    	if (activity.progressDialog != null) {
		    		activity.progressDialog.dismiss();
		    		activity.progressDialog = null;
		    	}
				if (response.isCompleted()) {
					activity.setResult(Activity.RESULT_OK);
					
		    		((EditText) activity.findViewById(R.id.comment_edit_text)).setText(null);
		    		
		    		try {
			    		JSONObject data = json.getJSONObject("data");
			    		String messageId = null;
			    		if (!data.isNull("message_id")) {
			    			messageId = data.getString("message_id");
			    		}
                        String unique = null;
                        if (!data.isNull("unique_code")) {
                        	unique = data.getString("unique_code");
                        }
			    		String updateDate = null;
			    		if (!data.isNull("update_date")) {
			    			updateDate = data.getString("update_date");
			    		}
			    		String pictId = null;
			    		if (!data.isNull("pict_id")) {
			    			pictId = data.getString("pict_id");
			    		}

			    		// The posted entry is stored as sent by this user, with empty text and
			    		// image id "0"; its picture id is set separately.
			    		dataManager.addDirectMessageInfo(messageId, unique,
			    				"", "0", activity.targetMemberId, true, updateDate);
			    		dataManager.updateDirectMessagePict(messageId, pictId);

			    		// The uploaded image file is copied to picture/<pictId>, the directory
			    		// form the adapter loads pictures from.
			    		fileManager.copyFile(request.getParam("image_data"), fileManager.ensureParentDir("picture" +
			    				File.separator + pictId));
			    	} catch (JSONException e) {
			    		e.printStackTrace();
					}
		    		
		    		// メッセージリスト（全部）を取得する
		    		ArrayList<MemberProfile> list = dataManager.getMessages(activity.targetMemberId);
		    		if (list.size() > 0) {
			    		activity.lastMessageId = dataManager.getLastMessageId(activity.targetMemberId);
			    		// リスト表示する
			    		activity.refreshList(list);
			    		activity.commentListView.setSelection(activity.commentAdapter.getCount() - 1);
			    		activity.updateMessageState();
		    		}
		    	} else {
		    		if (response.getState() != ResponseState.INTERRUPTED) {
			    		// エラーダイアログ
		    			if (response.getMessage() != null && response.getMessage().length() != 0) {
		    				activity.showErrorDialog(response.getMessage());
		    			} else {
		    				activity.showErrorResource(R.string.dialog_message_post_message_failure);
		    			}
		    		}
		    	}
	    	}
		}
    }

    @Override
    protected boolean onTransfer(TransferInfo info) {
		// Returns false once the progress dialog has been cancelled.
		return !dismissed;
    }

}
