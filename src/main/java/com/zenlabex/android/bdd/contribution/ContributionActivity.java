/*
 * Lets the user compose a status post by choosing a status, typing a message, optionally attaching
 * a picture and picking which groups see it. onCreate configures the ZonCommunicator from shared
 * preferences, reads the status_id and group_id extras, and builds groupList with each group's
 * selection flag. submit checks that a status is chosen, then postStatus takes one of two paths.
 * With a picture it uploads through the API. Without one it writes the status through
 * TempStatusManager and DataManager and finishes with RESULT_OK. The picture view's size is
 * captured in onWindowFocusChanged and used to sample and scale a picked image, and onDestroy
 * deletes the external_photo folder where copied pictures are kept.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.android.bdd.zon.view.GifView;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.GroupItem;
import com.zenlabex.android.bdd.zon.data.StatusItem;
import com.zenlabex.android.bdd.zon.data.TempStatusManager;
import com.zenlabex.android.bdd.zon.data.UserAccount;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for posting a status with a message, an optional picture and the groups to share with.
 */
public class ContributionActivity extends BaseActivity {
	/**
	 * One GroupItem per group returned by DataManager.getGroups; the selection flags drive
	 * updateGroupButton, getSelectedGroupIds and the group_ids sent on a local post.
	 */
	private ArrayList groupList;
	/**
	 * Null or empty means no status is chosen, and submit then refuses to post.
	 */
	String statusId = null;
	String userId;
	String groupId;
	/**
	 * A non-null path makes postStatus upload; it is set by onActivityResult and cleared by
	 * removePicture.
	 */
	String pictureFilePath = null;
	/**
	 * Copied from the edit text by submit just before postStatus reads it.
	 */
	String message = null;

	private ImageView pictureView;
	/**
	 * Both sizes stay 0 until the window first gains focus and onWindowFocusChanged reads the
	 * laid-out picture view.
	 */
	private int viewWidth;
	private int viewHeight;
	private ZonCommunicator apiRequest;

	ProgressDialog progressDialog = null;

	/**
	 * Scales the bitmap so that it covers the given area and rotates it.
	 * @param map bitmap
	 * @param dw target width
	 * @param dh target height
	 * @param rotate rotation in degrees
	 * @return bitmap
	 */

	private Bitmap scaleAndRotate(Bitmap map, int dw, int dh, int rotate) {
		// Example: a 1000x500 bitmap, rotate 90, target 400x300; upright is false, so scaleWidth =
		// 400/500 = 0.8 and scaleHeight = 300/1000 = 0.3. The scale becomes 0.8, giving a 400x800
		// result that covers 400x300.
		int width = map.getWidth();
		int height = map.getHeight();
		boolean upright = rotate % 180 == 0;
		float scaleWidth = (float) dw / (float) (upright ? width : height);
		float scaleHeight = (float) dh / (float) (upright ? height : width);
		// Use the larger scale so that the image covers the whole area
		float scale = Math.max(scaleWidth, scaleHeight);
		Matrix m = new Matrix();
		// Rotation is added before scaling. Both factors come from the bitmap's width and height
		// as they are after rotation.
		m.postRotate(rotate);
		m.postScale(scale, scale);
		// The whole source bitmap is transformed by the matrix in one pass, and filtering is
		// enabled to smooth the scaled pixels.
		return Bitmap.createBitmap(map, 0, 0, width, height, m, true);
	}

	/**
	 * Posts the status. With a picture it is uploaded through the API,
	 * otherwise it is stored locally and the local data is updated.
	 */
	private void postStatus() {
		// A picture forces the API upload path, since only that path carries a file; the upload's
		// outcome is handled by ContributionUploadCallback.
		if (pictureFilePath != null) {
			String groupIds = getSelectedGroupIds();
			// A fresh lowercase random UUID is sent as the unique code for each post attempt.
			apiRequest.postStatus(String.valueOf(statusId), message, pictureFilePath, null, groupIds,
					UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH), new ContributionUploadCallback(this));
		} else {
			// The local path builds the same fields as the upload as a JSON object for
			// TempStatusManager.
			JSONObject req = new JSONObject();
			try {
				DataManager dataManager = new DataManager(this);
				TempStatusManager tempStatusManager = new TempStatusManager(this);
				String now = ZonUtils.formatDate(new Date());
				req.put("status_id", statusId);
				req.put("message", message);
				JSONArray groups = new JSONArray();
				int selectedGroupNum = 0;
				for (Iterator<?> iterator = groupList.iterator(); iterator.hasNext();) {
					GroupItem item = (GroupItem) iterator.next();
					if (item.isSelected()) {
						groups.put(item.getId());
						selectedGroupNum++;
					}
				}
				// group_ids is left out when every group is selected. For example, with three
				// groups and all three selected there is no key; with two of them selected the
				// array holds those two IDs.
				if (selectedGroupNum != groupList.size()) {
					req.put("group_ids", groups);
				}
				req.put("update_date", now);
				req.put("unique_code", UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH));
				// The temporary record and all three DataManager updates share the same timestamp,
				// now.
				tempStatusManager.writeStatus(req);
				dataManager.updateMemberStatus(userId, statusId, message, null, null, now);
				dataManager.addTemporaryTimelineMember(userId, statusId, message, null, null, now);
				dataManager.insertCurrentStatus(statusId, userId, groupId);
				// The activity finishes only after every local write succeeds; a JSONException is
				// printed and the screen stays open.
				setResult(RESULT_OK);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows error dialog with a message from resources.
	 * @param resourceId string resource ID of the message
	 */
	void showErrorDialog(int resourceId) {
		showErrorDialog(getString(resourceId));
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete does not remove a
	 * non-empty directory. A path that does not exist is left alone.
	 */
	private static void deleteRecursively(File file) {
		if (file.exists()){
			if (file.isFile()){
				file.delete();
			} else if (file.isDirectory()){
				File[] listFile = file.listFiles();

				for(int i = 0;i < listFile.length;i++){
					deleteRecursively(listFile[i]);
				}
				file.delete();
			}
		}
	}


	/**
	 * Shows error dialog.
	 * @param message error message
	 */
	void showErrorDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	/**
	 * Reads and displays the status matched the specified status ID.
	 * @param statusId status ID
	 * @param dropOldValue true to leave the message text untouched
	 */
	final void loadStatus(String statusId, boolean dropOldValue) {
		// A null or empty ID does nothing, so the status views keep whatever they showed before.
		if (statusId != null && statusId.length() != 0) {
			DataManager dataManager = new DataManager(this);
			FileManager fileManager = new FileManager(this);
			StatusItem item = dataManager.getStatus(statusId);
			if (item != null) {
				// Use the text only when its EditText is empty
				if (!dropOldValue) {
					EditText editText = (EditText) findViewById(R.id.contribution_edit_text);
					if (editText.getText().length() == 0) {
						editText.setText(item.getMessage());
						editText.setSelection(editText.getText().toString().length());
					}
				}
				// The image is looked up under the status folder by the item's file name; a null
				// path falls back to the default status icon.
				String imagePath = fileManager.ensureParentDir("status" + File.separator + item.getFileName());
				GifView gifView = (GifView)findViewById(R.id.status_gif_image_view);
				ImageView statusView = (ImageView)findViewById(R.id.status_image_view);
				if (imagePath == null) {
					gifView.setVisibility(View.INVISIBLE);
					statusView.setVisibility(View.VISIBLE);
					statusView.setImageResource(R.drawable.ic_status);
				} else if (imagePath != null) {
					// GIFs go to the GifView and other files are decoded into the ImageView; the
					// two views are toggled so only one is visible.
					if (imagePath.endsWith(".gif")) {
						gifView.setImagePath(imagePath);
						gifView.setVisibility(View.VISIBLE);
						statusView.setVisibility(View.INVISIBLE);
					} else {
						statusView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
						gifView.setVisibility(View.INVISIBLE);
						statusView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Posts the entered message with the selected status.
	 */
	final void submit() {
		// Gets message
		EditText editText = (EditText) findViewById(R.id.contribution_edit_text);
		// The message is re-read on every submit, so edits made after a failed attempt are picked
		// up.
		message = editText.getText().toString();
		// Posts a status
		if (statusId == null || statusId.length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_error);
			builder.setMessage(R.string.dialog_message_status_not_selected);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
		} else {
			// The OK area is made unclickable before posting so a second tap cannot send a
			// duplicate; nothing in this class makes it clickable again.
			findViewById(R.id.ok_layout).setClickable(false);
			postStatus();
		}

	}

	/**
	 * Shows dialog for selecting status.
	 */
	final void showStatusDialog() {
			// Dialog id 0 is built once in onCreateDialog and reset in onPrepareDialog each time
			// it is shown.
			showDialog(0);
	}

	/**
	 * Picks a photo from ContentProvider.
	 */
	final void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// Request code 1 is the one onActivityResult checks for a picked image.
		startActivityForResult(intent, 1);
	}

	/**
	 * Rewrites a photo with the default image.
	 */
	final void removePicture() {
		// Clearing the path sends the next post down the local path; any copied file remains until
		// onDestroy deletes the folder.
		pictureFilePath = null;
		ImageView pictureView = (ImageView) findViewById(R.id.picture_image_view);
		pictureView.setImageResource(R.drawable.attach_button_background);
		findViewById(R.id.delete_picture_image_button).setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows dialog for selecting share group.
	 */
	final void showGroupDialog() {
		// The dialog receives groupList and the current groupId, and ConfirmClickListener is given
		// the dialog so it can act on the user's choice.
		GroupSelectDialog2 dialog = new GroupSelectDialog2(this);
		dialog.setTitle(R.string.dialog_title_group_share);
		dialog.setPositiveButton(android.R.string.ok, new ConfirmClickListener(this, dialog));
		dialog.setNegativeButton(android.R.string.cancel, null);
		dialog.setGroups(groupList, groupId);
		dialog.setCurrentGroupId(groupId);
		dialog.show();
	}

	/**
	 * Shows dialog for post confirmation.
	 */
	private void showPostConfirmDialog() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The dialog is skipped once status_post_no_confirm is true; NoConfirmCheckListener
		// receives the checkbox and preferences to record that choice.
		if (!pref.getBoolean("status_post_no_confirm", false)) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_checkbox, null);
			TextView textView = (TextView) view.findViewById(R.id.textView1);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			textView.setText(R.string.dialog_message_status_post_confirm);
			checkBox.setText(R.string.dialog_message_checkbox_no_confirm);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_status_post_confirm);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setView(view);
			builder.setPositiveButton(android.R.string.ok, new NoConfirmCheckListener(this, checkBox, pref));
			builder.show();
		}
	}

	/**
	 * Updates the share button.
	 */
	final void updateGroupButton() {
		int groupNum = groupList.size();
		Button button = (Button) findViewById(R.id.group_share_button);
		// With a single group there is nothing to choose, so the button is greyed and disabled.
		if (groupNum == 1) {
			button.setBackgroundResource(R.drawable.bg_kyoyu_grey);
			button.setText(R.string.button_home_group);
			button.setEnabled(false);
		} else {
			int selectedGroupNum = 0;
			for (Iterator i = groupList.iterator(); i.hasNext();) {
				GroupItem item = (GroupItem) i.next();
				if (item.isSelected()) {
					selectedGroupNum++;
				}
			}
			// The single-selection check runs before the all-selected check. For four groups, 1
			// selected shows the home label, 4 shows the all label, and 2 or 0 show the selected
			// label.
			if (selectedGroupNum == 1) {
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_share_button_background));
				button.setText(R.string.button_home_group);
			} else if (selectedGroupNum == groupNum) {
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_all_share_button_background));
				button.setText(R.string.button_all_group);
			} else {
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.group_share_button_background));
				button.setText(R.string.button_selected_group);
			}
		}
	}

	/**
	 * Builds selected group ID list by comma separated string.
	 * @return group IDs, or null when there is only one group or all groups are selected
	 */
	private String getSelectedGroupIds() {
		String param = null;
		int groupNum = groupList.size();
		if (groupNum != 1) {
			StringBuffer buffer = new StringBuffer();
			int selectedGroupNum = 0;
			// Example: groups a, b and c with a and c selected give "a,c". No selection among
			// several groups gives an empty string, not null.
			for (Iterator i = groupList.iterator(); i.hasNext();) {
				GroupItem item = (GroupItem) i.next();
				if (item.isSelected()) {
					if (buffer.length() > 0) {
						buffer.append(",");
					}
					buffer.append(item.getId());
					selectedGroupNum++;
				}
			}
			// All selected returns null, the same as the single-group case; an empty group list
			// also gives null because 0 selected equals 0 groups.
			if (selectedGroupNum == groupNum) {
				param = null;
			} else {
				param = buffer.toString();
			}
		}
		return param;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						ZonUtils utils = new ZonUtils(this);
						// A direct file path is tried first; if the URI has none, its content is
						// copied into the external_photo folder, and a failed copy leaves the path
						// null and stops here.
						pictureFilePath = utils.getPathFromUri(uri);
						if (pictureFilePath == null) {
							FileManager fileManager = new FileManager(this);
							String tmpDir = fileManager.ensureParentDir("external_photo");
							pictureFilePath = utils.copyUriToFile(tmpDir, uri);
							if (pictureFilePath ==null) {
								return;
							}
						}
						final View deletePictureView = findViewById(R.id.delete_picture_image_button);
						deletePictureView.setVisibility(View.VISIBLE);
						// The EXIF rotation is read from the resolved file path and passed to
						// scaleAndRotate so the preview is upright.
						int rotate = ZonUtils.getExifRotation(pictureFilePath);
						ZonLogger.logError("ContributionActivity", "uri:" + pictureFilePath + "," + rotate);
						try {
							InputStream input = getContentResolver().openInputStream(uri);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// A bounds-only decode reads the image's dimensions without allocating
							// its pixels.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(input, null, options);
							input.close();
							BitmapFactory.Options options2 = new BitmapFactory.Options();
							// The sample size is the image width over the view width, truncated.
							// For a 4000-pixel-wide image in a 1080-pixel view, 3.7 becomes 3,
							// which BitmapFactory rounds down to a power of two, 2.
							int scale = (int) (options.outWidth / (float) viewWidth);
							options2.inSampleSize = scale;
							// A second stream is opened because the first was consumed by the
							// bounds decode and closed.
							InputStream input2 = getContentResolver().openInputStream(uri);
							try {
								Bitmap map = BitmapFactory.decodeStream(input2, null, options2);
								if (map != null) {
									map = scaleAndRotate(map, viewWidth, viewHeight, rotate);
									pictureView.setImageBitmap(map);
								}
							} finally {
								input2.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_contribution);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_contribution);
		// Initialize API
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = pref.getString("api_key", "");
		userId = pref.getString("user_id", "");
		String encryptPassword = pref.getString("user_password", "");
		// The stored password is decrypted before being handed to the communicator with the other
		// credentials.
		String password = ZonUtils.decryptSecondary(encryptPassword, this);
		String regId = com.google.android.gcm.GCMRegistrar.getRegistrationId(this);
		apiRequest = new ZonCommunicator(this);
		apiRequest.setServerUrl(AppUtils.getApiUrl());
		apiRequest.setConnectTimeout(10000);
		apiRequest.setReadTimeout(60000);
		apiRequest.setMemberId(userId);
		apiRequest.setPassword(password);
		apiRequest.setGcmRegId(regId);
		apiRequest.setApVer(AppUtils.getAppVersion(this));
		apiRequest.setOsType(AppUtils.getPlatform());
		apiRequest.setOsVersion(AppUtils.getOsVersion());
		apiRequest.setDpiType(AppUtils.getDensityName(this));
		apiRequest.setApiKey(apiKey);
		// Checks intent parameters
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			statusId = extras.getString("status_id");
			groupId = extras.getString("group_id");
		}
		pictureView = (ImageView) findViewById(R.id.picture_image_view);
		// Sets status name and image to layout
		loadStatus(statusId, true);
		// Builds group list
		boolean defaultGroup = (boolean) pref.getBoolean("contribution_range_all_group", false);
		DataManager dataManager = new DataManager(this);
		ArrayList groups = dataManager.getGroups();
		groupList = new ArrayList();
		for (Iterator i = groups.iterator(); i.hasNext();) {
			UserAccount group = (UserAccount) i.next();
			if (defaultGroup || groupId.equals(group.getId())) {
				groupList.add(new GroupItem(group.getId(), group.getName(), true));
			} else {
				groupList.add(new GroupItem(group.getId(), group.getName(), false));
			}
		}
		// Updates group button
		updateGroupButton();
		// Shows dialog for confirmation
		if (statusId == null || statusId.length() == 0) {
			showPostConfirmDialog();
		}
		findViewById(R.id.ok_layout).setOnClickListener(new ContributionInputClickListener(this));
		findViewById(R.id.cancel_layout).setOnClickListener(new ContributionCloseClickListener(this));
		findViewById(R.id.status_select_button).setOnClickListener(new ContributionActionClickListener(this));
		findViewById(R.id.status_layout).setOnClickListener(new ContributionSubmitClickListener(this));
		findViewById(R.id.group_share_button).setOnClickListener(new ContributionSecondaryClickListener(this));
		findViewById(R.id.image_select_button).setOnClickListener(new ContributionPostClickListener(this));
		findViewById(R.id.picture_image_view).setOnClickListener(new ContributionSendClickListener(this));
		findViewById(R.id.delete_picture_image_button).setOnClickListener(new ContributionMenuClickListener(this));
		// The delete button stays hidden until onActivityResult attaches a picture.
		findViewById(R.id.delete_picture_image_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_layout).setOnClickListener(new ContributionKeyboardClickListener(this));
		findViewById(R.id.input_layout).setOnClickListener(new ContributionHideKeyboardClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Id 0 is the status picker, opened on the status set with a dismiss listener that
		// receives the dialog.
		if (id == 0) {
			dialog = new ImageSelectionDialog(this);
			ImageSelectionDialog customDialog = (ImageSelectionDialog) dialog;
			customDialog.openDialog(this, "status", false);
			customDialog.setOnDismissListener(new StatusDismissListener(this, customDialog));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_contribution, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Removing the external_photo folder deletes every picture copied during this activity's
		// life.
		FileManager fileManager = new FileManager(this);
		String tmpDir = fileManager.ensureParentDir("external_photo");
		deleteRecursively(new File(tmpDir));
		super.onDestroy();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The previous selection and tab scroll are reset each time the reused status dialog is
		// shown.
		if (id == 0) {
			ImageSelectionDialog selectDialog = (ImageSelectionDialog) dialog;
			selectDialog.selectedImage = null;
			selectDialog.resetTabScroll();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// View sizes are only valid after layout, and gaining focus is taken as the point
			// where they are known.
			viewWidth = pictureView.getWidth();
			viewHeight = pictureView.getHeight();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
