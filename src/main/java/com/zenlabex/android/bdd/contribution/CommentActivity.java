/*
 * Shows one status (its image, author icon, name, age and message) above its comment thread, and
 * lets the user add text, stamp or picture comments and remove comments. onCreate configures a
 * ZonCommunicator with stored credentials, reads the status and author from the intent extras and
 * the local DataManager, shows cached comments first and then calls reloadComments to ask the
 * server. Picture comments pass through pickImage, onActivityResult code 1, PictureViewActivity
 * and code 2 into postComment, which uploads them; text and stamp comments are stored as temporary
 * rows for CommentSender to push. onResume starts and onPause stops the refresh timer, comment
 * sender and profile-image syncer, and onDestroy deletes the temporary photo folders.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.api.ZonEndpoint;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.data.StatusItem;
import com.zenlabex.android.bdd.zon.data.StatusRecord;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;
import com.zenlabex.android.bdd.zon.view.ClickableTextView;
import com.zenlabex.android.bdd.zon.view.GifView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

public class CommentActivity extends BaseActivity {

	/**
	 * Built and configured in onCreate; onDestroy calls markReady and then sets it to null.
	 */
	private ZonCommunicator apiClient;
	/**
	 * Assigned just before each server call, so it names the endpoint of the most recent request.
	 */
	private ZonEndpoint requestType;
	CommentListAdapter commentAdapter;
	/**
	 * Created in onCreate with a 10000 ms period and bound to the comment list; started in
	 * onResume and stopped in onPause.
	 */
	private ListRefreshTimer autoRefresher;
	/**
	 * Also started right after each local text or stamp post, so the new temporary row is sent
	 * without waiting for onResume.
	 */
	CommentSender commentSync = null;
	ProfileImageSyncer backgroundTask = null;

	/**
	 * Filled from intent extras in onCreate; groupId and parentId key every comment query and
	 * post, and stay null if the intent has no extras.
	 */
	String groupId = null;
	String memberId = null;
	String parentId = null;
	private String memberName = null;
	private String statusId = null;
	private String message = null;
	private Date date = null;
	/**
	 * Selects the company comment queries and endpoint, and hides the posting toolbar.
	 */
	boolean fromMemberStatus = false;
	boolean companyUser = false;

	ListView commentListView;
	ProgressDialog progressDialog = null;
	/**
	 * Read from preferences in onCreate and stored as the owner of each temporary comment.
	 */
	String userId;

	/** small picture processing */
	private Bitmap scaleAndRotate(Bitmap src, int reqWidth, int reqHeight,
			int angle) {

		// A failed decode in resizeBitmap arrives here as null and is passed back unchanged.
		if (src == null) {
			return null;
		}

		// get bmp size
		int bmpWidth = src.getWidth(), bmpHeight = src.getHeight();
		Bitmap bitmap = null;

		// to calc scaling rate
		float sacleWidth = (float) reqWidth / bmpWidth;
		float sacleHeight = (float) reqHeight / bmpHeight;
		// The larger ratio is used, so the result covers the requested box on both sides instead
		// of fitting inside it. Example: a 400x200 source for 100x100 gives ratios 0.25 and 0.5,
		// so the scale is 0.5 and the output is 200x100.
		float scale = Math.max(sacleWidth, sacleHeight);

		// rotate and scaling
		Matrix matrix = new Matrix();
		// The ratios above come from the unrotated size; because the scale is uniform, a 90 or 270
		// angle just swaps the sides of the output.
		matrix.postRotate(angle);
		matrix.postScale(scale, scale);
		// create a new bitmap
		bitmap = Bitmap.createBitmap(src, 0, 0, bmpWidth, bmpHeight, matrix,
				true);

		return bitmap;
	}

	/** process a picture for a comment*/
	Bitmap resizeBitmap(String path, int reqWidth, int reqHeight) {

		Bitmap bitmap = null;
		// check rotation
		int angle = ZonUtils.getExifRotation(path);
		InputStream is;
		try {
			is = new FileInputStream(path);
			// create options
			BitmapFactory.Options o = new BitmapFactory.Options();
			// get size
			o.inJustDecodeBounds = true;
			// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
			// allocated; the stream is used up, so it is closed and the file is opened again for
			// the real decode.
			BitmapFactory.decodeStream(is, null, o);
			is.close();

			// inSampleSize is the truncated ratio of source to target. Example: 3000x2000 for
			// 640x480 gives 4.68 and 4.16, both truncated to 4, so the decoder yields about
			// 750x500 and scaleAndRotate finishes the exact scaling. A source smaller than the
			// target gives 0, which BitmapFactory treats as 1.
			BitmapFactory.Options oo = new BitmapFactory.Options();
			// to calc scaling rate
			oo.inSampleSize = Math.max((int) ((float) o.outWidth / reqWidth),
					(int) ((float) o.outHeight / reqHeight));
			is = new FileInputStream(path);
			// scale down and rotate
			bitmap = scaleAndRotate(BitmapFactory.decodeStream(is, null, oo),
					reqWidth, reqHeight, angle);
			is.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null when the file cannot be opened or read, or when decoding fails.
		return bitmap;
	}

	/** show stamp selecion dialog */
	final void showStampDialog() {
		// Id 0 is the only dialog this activity builds itself; showDialog creates it once, reuses
		// it afterwards and runs onPrepareDialog before each showing.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Runs only the first time id 0 is shown, so the stamp list is opened and the dismiss
		// listener attached once per dialog instance.
		if (id == 0) {
			dialog = new ImageSelectionDialog(this);
			((ImageSelectionDialog) dialog).openDialog(this, "stamp", true);
			dialog.setOnDismissListener(new StampDismissListener(this,
					(ImageSelectionDialog) dialog));
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The dialog object is reused, so the previous selection, click flag and tab scroll are
		// cleared every time it reopens.
		if (id == 0) {
			((ImageSelectionDialog) dialog).selectedImage = null;
			((ImageSelectionDialog) dialog).pictureClicked = false;
			((ImageSelectionDialog) dialog).resetTabScroll();
		}
	}

	void showErrorById(int resourceId) {
		showError(getString(resourceId));
	}

	void loadProfileImage(ImageView imageView, int fileId,
			String label, String key) {
		FileManager fm = new FileManager(this);
		// A file id of 0 means the member has no uploaded picture, so an icon chosen from the
		// label is shown instead.
		if (fileId == 0) {
			imageView.setImageResource(ZonUtils.getUserIconResId(label));
		} else {
			String filePath = fm.ensureParentDir("profile" + File.separator
					+ key);
			// The picture is read from the local cache at profile/<key>; when it has not been
			// downloaded yet the default icon is used.
			if (new File(filePath).exists()) {
				// show icon
				imageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
			} else {
				imageView.setImageResource(R.drawable.ic_user_default);
			}
		}
	}

	/** show comment menu*/
	void confirmDeleteComment(StatusRecord bean) {

		// A one-item menu; tapping the item is handled by DeleteCommentListener with the chosen
		// record.
		String[] menulist = new String[1];
		menulist[0] = getResources().getString(R.string.menu_remove_comment);

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(R.string.menu_title_remove_comment);

		dlg.setItems(menulist, new DeleteCommentListener(this, bean));
		dlg.show().setCanceledOnTouchOutside(true);
	}

	/** remove file and folder recursively */
	private static void deleteRecursively(File f) {

		if (!f.exists()) {
			return;
		}

		// Files are deleted at once; directories are emptied first, because File.delete fails on a
		// non-empty directory.
		if (f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; ++i) {
				deleteRecursively(files[i]);
			}

			// Runs after the loop has removed all children.
			f.delete();
		}
	}


	/** open imageviewer for preview */
	void showPictureDialog(String path) {
		if(path == null){
			return;
		}
		Intent intent = new Intent(this, ImageViewActivity.class);
		intent.putExtra("path", path);
		// Request code 3; onActivityResult acts only on codes 1 and 2.
		startActivityForResult(intent, 3);
	}

	/** post a picture to the server, or store a text/stamp comment locally */
	void postComment(String message, String stampId, String picturePath) {
		// A picture comment is uploaded straight away with a new lower-case UUID as its client id;
		// text and stamp comments take the local path below.
		if (picturePath != null) {
			requestType = ZonEndpoint.ZON_MEMBER_POST_MESSAGE;
			apiClient.postMessage(parentId, groupId, UUID.randomUUID()
					.toString().toLowerCase(Locale.ENGLISH), message, picturePath,
					"2", null, null, null, null, null, null, stampId,
					new CommentRequestCallback(this));
		} else {
			// hide keyboard

			EditText commentEditText = (EditText) findViewById(R.id.comment_edit_text);
			// The input is cleared and the keyboard hidden before the row is saved, so the screen
			// is ready for the next comment.
			commentEditText.setText(null);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

			DataManager db = new DataManager(this);

			// insert temporary comment info
			db.addTemporaryCommentInfo(UUID.randomUUID().toString()
					.toLowerCase(Locale.ENGLISH),
					message != null ? ZonUtils.htmlToText(message) : "",
					groupId, parentId, stampId, userId,
					ZonUtils.formatDate(new Date()));
			// Reads the whole thread again, now including the temporary row, so the list and the
			// stored comment count match what is saved.
			ArrayList comments = db.getComments(groupId, parentId);
			if (comments.size() > 0) {
				showComments(comments);
				db.updateCommentCount(parentId, comments.size());
			}

			// Gives the calling screen the parent id and the new comment count; each later post
			// calls setResult again, so the last count wins.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("parent_id", parentId);
			resultIntent.putExtra("num_of_comments", comments.size());
			setResult(RESULT_OK, resultIntent);

			// sync
			if (commentSync != null) {
				commentSync.start();
			}

			// Also asks the server, so rows already sent come back with their server state.
			reloadComments();
		}
	}

	void showComments(ArrayList comments) {

		DataManager db = new DataManager(this);

		Iterator i = comments.iterator();
		// clear list

		commentAdapter.clear();

		while (i.hasNext()) {

			// Each comment's owner is looked up as a member, and the member's value, count and
			// label are copied into the record's body, count and summary for the row to display.
			StatusRecord bean = (StatusRecord) i.next();
			DocumentRecord member = db.getMember(bean.getOwner());
			if (member != null) {
				bean.setBody(member.getValue());
				bean.setCount(member.getCount());
				bean.setSummary(member.getLabel());
			}
			commentAdapter.add(bean);
		}

		commentAdapter.notifyDataSetChanged();
		commentListView.setAdapter(commentAdapter);
		commentListView.invalidateViews();
		// Scrolls to the newest comment; both callers only pass non-empty lists, so the index is
		// never below zero.
		commentListView.setSelection(commentAdapter.getCount() - 1);
	}

	/** display remove comment dialog */
	void confirmRemoveComment(StatusRecord bean) {

		// confirm deletion.
		String commentId = bean.getTitle();
		// The record keeps the comment id in its title and the owner's id in its thumbnail; both
		// go to PostCommentListener, which runs when OK is pressed.
		String memberId = bean.getThumbnail();
		DataManager db = new DataManager(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_confirm);
		builder.setMessage(R.string.dialog_message_confirm_remove_comment);
		builder.setPositiveButton(android.R.string.ok, new PostCommentListener(
				this, memberId, db, commentId));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	/** execute remove comment */
	void removeComment(String commentId) {
		// Set before the call so the endpoint of this request is recorded.
		requestType = ZonEndpoint.ZON_MEMBER_REMOVE_COMMENT;
		apiClient.removeComment(commentId, new CommentRequestCallback(this));

	}

	/** start image selection intent */
	final void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// Request code 1 is handled in onActivityResult, which then opens the picture editor.
		startActivityForResult(intent, 1);
	}

	/** delete comment pictures */
	final void deleteCommentPictures(String statusId) {
		// Records this status's pictures as cached with the current time, then clears up to 100
		// recorded ids, deleting their files before their database rows.
		DataManager db = new DataManager(this);
		// record the cached picture
		db.addCachePicture(statusId, new Date());

		// get list
		ArrayList<String> ids = db.getCachePictureIds(100);
		for (String id : ids) {

			// Null means the file is already gone; its id is still passed to deleteCachePictures
			// below.
			String path = getPicturePath(id);
			if(path != null){
				new File(path).delete();
			}

		}
		db.deleteCachePictures(ids);
	}

	/** generate picture path */
	private String getPicturePath(String id) {

		FileManager fm = new FileManager(this);

		String path = fm.ensureParentDir( "picture" + File.separator +  id );
		// Returns null instead of a path to a file that does not exist.
		if(  !(new File(path)).exists() ){
			return null;
		}

		return path;
	}

	/** reload comments */
	final void reloadComments() {

		// request from server
		if (companyUser) {
			// Company users use a separate endpoint keyed only by parentId; groupId is not sent.
			requestType = ZonEndpoint.ZON_GROUP_COMPANY_COMMENT_LIST;
			apiClient.getGroupCompanyCommentList(parentId, null, null, null,
					new CommentRequestCallback(this));
		} else {
			// Ordinary users request by group and parent id with the same "2" argument that
			// postComment sends.
			requestType = ZonEndpoint.ZON_GROUP_COMMENT_LIST;
			apiClient.getGroupCommentList(groupId, parentId, "2", null, null,
					null, null, null, null, null, null,
					new CommentRequestCallback(this));
		}

	}

	/** show browser dialog */
	final void confirmOpenBrowser(String url) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_web_page_browse);
		builder.setMessage(R.string.dialog_message_confirm_open_browser);
		// The URL is opened by OpenUrlClickListener only after the user confirms.
		builder.setPositiveButton(android.R.string.ok, new OpenUrlClickListener(
				this, url));
		builder.setNegativeButton(android.R.string.cancel, null);

		builder.show();
	}

	/** show error message */
	final void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path;

		// Step one of a picture comment: the gallery returns a Uri, which is turned into a file
		// path and handed to PictureViewActivity as request 2.
		if (requestCode == 1 &&
				resultCode == RESULT_OK) {

			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					ZonUtils zu = new ZonUtils(this);
					// from content provider
					path = zu.getPathFromUri(uri);
					// When the Uri does not map to a file, its content is copied into
					// external_photo, a folder onDestroy deletes.
					if (path == null) {
						// from gallery
						String base = new FileManager(CommentActivity.this)
								.ensureParentDir("external_photo");
						path = zu.copyUriToFile(base, uri);
						if (path == null) {
							// If the copy fails too, nothing is posted and no message is shown.
							return;
						}
					}

					Intent imageEditIntent = new Intent(this,
							PictureViewActivity.class);
					imageEditIntent.putExtra("path", path);
					startActivityForResult(imageEditIntent,
							2);
				}
			}
		} else if (requestCode == 2
				&& resultCode == RESULT_OK) {
			// Step two: the editor returns the final image path, which is posted as a picture
			// comment with no text and stamp id "0".
			Bundle param = data.getExtras();
			if (param != null) {
				String selectedImage = param.getString("path");
				postComment(null, "0", selectedImage);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DocumentRecord member;
		GifView gifImageView;
		ImageView imageView;
		ImageView profileImageView;
		TextView memberNameTextView;
		TextView dateTextView;
		ClickableTextView messageTextView;
		FileManager fm;
		DataManager db;

		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and the title layout set after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_refresh);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = preferences.getString("api_key", "");
		userId = preferences.getString("user_id", "");
		// The stored password is decrypted before it goes to the client with the member id, API
		// key and GCM id.
		String password = ZonUtils.decryptSecondary(
				preferences.getString("user_password", ""), this);

		String gcmRegId = GCMRegistrar.getRegistrationId(this);

		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		// Connection attempts give up after 10 seconds and reads after 60 seconds.
		apiClient.setConnectTimeout(10000);
		apiClient.setReadTimeout(60000);
		apiClient.setMemberId(userId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(gcmRegId);
		apiClient.setApVer(AppUtils.getAppVersion((Context) this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			groupId = extras.getString("group_id");
			memberId = extras.getString("member_id");
			parentId = extras.getString("parent_id");
			memberName = extras.getString("name");
			statusId = extras.getString("status_id");
			message = extras.getString("message");
			date = (Date) extras.getSerializable("date");
			fromMemberStatus = extras.getBoolean("from_member_status");
			companyUser = extras.getBoolean("company_user");
		}

		ZonLogger.logDebug("CommentActivity", "memberId:" + memberId);

		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		if (companyUser) {
			titleTextView.setText(getResources().getString(
					R.string.title_activity_company_comment));
		} else {
			titleTextView.setText(getTitle());
		}

		db = new DataManager(this);
		fm = new FileManager(CommentActivity.this);

		member = db.getMember(memberId);

		gifImageView = (GifView) findViewById(R.id.status_gif_image_view);
		imageView = (ImageView) findViewById(R.id.status_image_view);
		StatusItem status = null;

		// The status picture is read from status/<fileName>; a .gif path is shown in the GifView
		// and anything else decoded into the plain ImageView, with the unused view hidden.
		status = db.getStatus(statusId);
		if (status == null) {
			gifImageView.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.no_image);
		} else {

			String path = fm.ensureParentDir("status" + File.separator
					+ status.getFileName());
			if (path != null) {
				if (path.endsWith(".gif")) {
					gifImageView.setImagePath(path);
					gifImageView.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.INVISIBLE);
				} else {
					imageView.setImageBitmap(BitmapFactory.decodeFile(path));
					gifImageView.setVisibility(View.INVISIBLE);
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
		profileImageView = (ImageView) findViewById(R.id.profile_image_view);
		if (member != null) {
			// The member's count, label and key map to loadProfileImage's file id, label and cache
			// key.
			loadProfileImage(profileImageView, member.getCount(),
					member.getLabel(), member.getKey());
		} else {
			profileImageView.setImageResource(R.drawable.ic_user_default);
		}

		memberNameTextView = (TextView) findViewById(R.id.member_name_text_view);
		memberNameTextView.setText(memberName);
		dateTextView = (TextView) findViewById(R.id.date_text_view);
		// The status date from the extras is shown as a relative age.
		dateTextView.setText(ZonUtils.formatTimeAgo(date));

		messageTextView = (ClickableTextView) findViewById(R.id.message_text_view);
		messageTextView.setText(message);
		messageTextView
				.setOnUrlClickListener(new CommentStampListener(this));

		// The adapter gets this activity twice, as context and as its host.
		commentAdapter = new CommentListAdapter(this, this,
				R.layout.comment_list_row);
		commentListView = (ListView) findViewById(R.id.comment_list_view);
		commentListView.setAdapter(commentAdapter);
		commentListView.setScrollingCacheEnabled(false);
		commentListView.setSelector(R.drawable.list_transparent_selector);

		autoRefresher = new ListRefreshTimer(this, 10000L,
				true, commentListView);

		commentListView.setOnTouchListener(new HideKeyboardOnTouchListener(
				this));
		commentListView.setOnItemClickListener(new HideKeyboardOnItemClickListener(
				this));

		commentListView
				.setOnItemLongClickListener(new CommentLongClickListener(this));

		// hide the toolbar for company users

		if (companyUser) {
			findViewById(R.id.toolbar_layout).setVisibility(View.GONE);
			// Company users cannot post, so the toolbar is removed and the list is anchored to the
			// bottom to take its space.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) commentListView
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			commentListView.setLayoutParams(params);
		}

		ArrayList comments = null;
		if (companyUser) {
			comments = db.getCompanyComments(groupId, parentId);
		} else {
			comments = db.getComments(groupId, parentId);
		}
		// Cached comments are shown at once, before the server reply from reloadComments arrives.
		if (comments.size() > 0) {
			ZonLogger.logError("CommentActivity", "comment:" + comments.size());
			showComments(comments);
		}

		reloadComments();

		// add comment sync

		commentSync = new CommentSender(this, new CommentListUpdater(this));
		// Created here but only started in onResume, which runs after onCreate.
		backgroundTask = new ProfileImageSyncer(this,
				new CommentUpdateCallback(this));

		Button postButton = (Button) findViewById(R.id.post_button);
		postButton.setOnClickListener(new SendCommentClickListener(this));

		ImageButton stampButton = (ImageButton) findViewById(R.id.stamp_select_button);
		stampButton.setOnClickListener(new ReloadClickListener(this));

		Button refreshButton = (Button) findViewById(R.id.refresh_button);
		refreshButton.setOnClickListener(new RefreshClickListener(this));

		findViewById(R.id.icon_layout).setOnClickListener(new CloseClickListener(this));

		profileImageView = (ImageView) findViewById(R.id.profile_image_view);
		profileImageView.setOnClickListener(new MemberInfoClickListener(this));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_comment, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (apiClient != null) {
			// markReady is called before the reference is dropped, and the client is not used
			// again after this point.
			apiClient.markReady();
			apiClient = null;
		}
		// Temporary folders for comment images and copied gallery photos are removed when the
		// screen closes.
		FileManager fm = new FileManager(this);

		// remove a comment image folder
		deleteRecursively(new File(
				fm.ensureParentDir("comment_image")));

		// remove a photo folder
		deleteRecursively(new File(
				fm.ensureParentDir("external_photo")));

		DataManager db = new DataManager(this);
		// Clears the stored download-picture records in the local database.
		db.clearDownloadPictures();

		super.onDestroy();
	}

	@Override
	public void onPause() {
		// should terminate sync here.
		if (autoRefresher != null) {
			// Timers and sync tasks stop whenever the screen leaves the foreground and restart in
			// onResume.
			autoRefresher.stop();
		}

		if (commentSync != null) {
			commentSync.stop();
		}

		if (backgroundTask != null) {
			backgroundTask.cancel();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		// should start sync here.
		super.onResume();

		// All three run only while the screen is visible; the null checks cover any task not yet
		// created.
		if (autoRefresher != null) {
			autoRefresher.start();
		}

		if (commentSync != null) {
			commentSync.start();
		}

		if (backgroundTask != null) {
			backgroundTask.startSync();
		}

	}

}
