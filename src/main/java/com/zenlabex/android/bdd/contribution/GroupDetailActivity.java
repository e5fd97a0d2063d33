/*
 * Screen for creating a new group or, when the "edit" extra is true, changing an existing one.
 * onCreate reads the group fields from extras, shows or hides layout parts for the mode,
 * configures the communicator and loads any saved group picture. A picture picked through
 * ACTION_PICK comes back in onActivityResult. There it is resolved to a file path, or copied into
 * an "external_photo" folder when it has no path. It is then decoded at reduced size, cropped
 * square, rotated by its EXIF angle and shown. submitGroup and saveChanges check the name, then
 * call registerGroup or changeGroup. The picture state is sent as pictureUri plus a flag, and
 * onDestroy deletes the copied photos.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * グループ情報(変更)の入力画面Activity
 */
public class GroupDetailActivity extends BaseActivity {

	private String userId;
	private ZonCommunicator api;

	private ImageView pictureView;
	/**
	 * Width of the picture view in pixels, captured in onWindowFocusChanged once layout has
	 * measured it; used as the target size for decoding.
	 */
	private int imageWidth;

	ProgressDialog progressDialog = null;
	boolean editMode = false;
	String groupId = null;
	private String groupName = null;
	private boolean allowJoin = true;
	private boolean displayOldStatus = false;
	/**
	 * File path of the newly chosen picture, or null when none was chosen or it was cleared.
	 */
	private String pictureUri = null;

	/**
	 * Set by both picking and clearing, so a null pictureUri with this true means the picture was
	 * removed.
	 */
	private boolean pictureChanged = false;

	/**
	 * 正方形にクロップして回転・拡縮する
	 * 
	 * @param orig 元画像
	 * @param size 画像サイズ
	 * @param rotateValue 回転角度
	 * @return 加工した画像
	 */
	private Bitmap cropAndRotateBitmap(Bitmap orig, int size, int rotateValue) {

		// 正方形にクロップ
		int width = orig.getWidth();
		// Takes the centred square of the shorter side, e.g. 4000x3000 gives length 3000, x 500, y
		// 0.
		int height = orig.getHeight();
		int x = 0;
		int y = 0;
		int length = 1;

		if (width > height) {
			length = height;
			x = (width - height) / 2;
		} else {
			length = width;
			y = (height - width) / 2;
		}

		// 回転・拡縮用のmatrixを生成
		float scale = (float) size / length;
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateValue);
		matrix.postScale(scale, scale);

		// 加工したイメージ
		return Bitmap.createBitmap(orig, x, y, length, length, matrix, true);
	}

	final void submitGroup() {

		// 画面からデータを読み込み
		EditText nameEditText = (EditText) findViewById(R.id.group_name_edit_text);
		CheckBox checkBox = (CheckBox) findViewById(R.id.allow_check_box);

		// グループ表示名必須チェック
		if (nameEditText.getText().length() == 0) {
			// The group is never registered while the name is empty.
			showErrorMessage(R.string.dialog_message_no_group_name, nameEditText);
			return;
		}

		registerGroup(nameEditText.getText().toString(), checkBox.isChecked());
	}

	/**
	 * アラートを表示する
	 * 
	 * @param resId
	 */
	void showErrorMessage(int resId, EditText focusView) {

		showErrorDialog(this.getString(resId), focusView);
	}

	// フォルダ削除
	private static void deleteRecursively(File dir) {
		if (dir.exists()) {
			if (dir.isFile()) {
				dir.delete();
				return;
			}
			if (dir.isDirectory()) {
				File[] list = dir.listFiles();
				for (int i = 0; i < list.length; i++) {
					deleteRecursively(list[i]);
				}
				dir.delete();
				return;
			}
		}
	}

	// 画像読み込み
	private void loadPicture(String groupId) {

		FileManager fileMgr = new FileManager(this);
		ImageView pictureView = (ImageView) findViewById(R.id.picture_image_view);
		// Looks for a saved picture at "group/<groupId>" under the FileManager base directory.
		String path = fileMgr.ensureParentDir("group" + File.separator + groupId);
		File file = new File(path);

		if (file.exists()) {
			Bitmap orig = BitmapFactory.decodeFile(path);
			float radius = ZonUtils.dpToPx(this, 2);
			// Rounds the corners by 2 dp converted to pixels for this screen density.
			pictureView.setImageBitmap(ZonUtils.roundCorners(orig, radius));
			findViewById(R.id.delete_picture_image_button).setVisibility(View.VISIBLE);
		} else {
			// With no saved file, the default group icon is shown and the delete button is hidden.
			pictureView.setImageResource(R.drawable.ic_group);
			findViewById(R.id.delete_picture_image_button).setVisibility(View.INVISIBLE);
		}
	}

	// エラーダイアログ表示
	void showErrorDialog(String message, EditText focusView) {

		AlertDialog.Builder error = new AlertDialog.Builder(this);
		error.setTitle(R.string.dialog_title_error);
		error.setMessage(message);

		// OK hands focusView to the listener, which returns the user to the field that failed.
		error.setPositiveButton(android.R.string.ok, new GroupDetailEditFocusListener(this, focusView));
		error.show();
	}

	/**
	 * グループ追加実行
	 * 
	 * @param groupName
	 * @param toPublic
	 */
	private void registerGroup(String groupName, boolean toPublic) {

		String picFile = null;
		// The picture flag is "1" when a new picture is chosen, "0" when it was cleared, and null
		// when untouched.
		if (pictureUri != null) {
			picFile = String.valueOf(1);
		} else if (pictureChanged) {
			picFile = String.valueOf(0);
		}

		// true sends "1" for public and false sends "2"; the chosen file path travels separately
		// as pictureUri.
		api.registerGroup(groupName, toPublic ? "1" : "2", picFile, null, pictureUri,
				new GroupDetailRequestCallback(this));
	}

	/**
	 * グループ更新実行
	 * 
	 * @param groupName
	 * @param toPublic
	 * @param displayStatusToTimeline
	 */
	private void updateGroup(String groupName, boolean toPublic, boolean displayStatusToTimeline) {

		String picFile = null;
		if (pictureUri != null) {
			picFile = String.valueOf(1);
		} else if (pictureChanged) {
			picFile = String.valueOf(0);
		}

		// Same flag and public/"2" rules as registerGroup, plus the timeline setting as "1" or
		// "0", applied to the existing groupId.
		api.changeGroup(groupId, groupName, toPublic ? "1" : "2", picFile, null, pictureUri,
				displayStatusToTimeline ? "1" : "0", new GroupDetailRequestCallback(this));
	}

	final void saveChanges() {

		// 画面からデータを読み込み
		EditText nameEditText = (EditText) findViewById(R.id.group_name_edit_text);

		// グループ表示名の設定チェック
		if (nameEditText.getText().length() == 0) {
			showErrorMessage(R.string.dialog_message_no_group_name, nameEditText);
			return;
		}

		CheckBox checkBox = (CheckBox) findViewById(R.id.allow_check_box);
		CheckBox statusCheckBox = (CheckBox) findViewById(R.id.status_check_box);

		updateGroup(nameEditText.getText().toString(), checkBox.isChecked(), statusCheckBox.isChecked());
	}

	// 画像選択ダイアログを表示
	final void pickPicture() {

		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// Request code 1 is the value onActivityResult checks to recognise the picked image.
		startActivityForResult(intent, 1);
	}

	// 画像消去
	final void clearPicture() {
		pictureUri = null;
		pictureChanged = true;
		ImageView pictureView = (ImageView) findViewById(R.id.picture_image_view);
		// Shows the plain background image, not the default group icon that loadPicture uses.
		pictureView.setImageResource(R.drawable.group_icon_background);
		findViewById(R.id.delete_picture_image_button).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						// 端末の場合はpathが取得される。
						ZonUtils zonUtils = new ZonUtils(this);
						String previousUri = pictureUri;
						// Returns a file path for pictures stored on the device, and null for
						// other sources.
						pictureUri = zonUtils.getPathFromUri(uri);
						// nullの場合はファイルをコピーする必要があるため外部保存先に同期
						if (null == pictureUri) {
							FileManager fileManager = new FileManager(this);
							String photoDir = fileManager.ensureParentDir("external_photo");
							pictureUri = zonUtils.copyUriToFile(photoDir, uri);
							// When copying fails, the earlier choice is restored and nothing else
							// changes, including pictureChanged.
							if (null == pictureUri) {
								pictureUri = previousUri;
								return;
							}
						}

						pictureChanged = true;
						// Rotation is read from the resolved file path, while pixel data below is
						// read through the original URI.
						int rotate = ZonUtils.getExifRotation(pictureUri);
						ZonLogger.logError("GroupDetailActivity", "uri:" + pictureUri + "," + rotate);

						Bitmap orig;
						try {
							// Stream を開き、一旦画像サイズだけを取得する
							InputStream stream = getContentResolver().openInputStream(uri);
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							// With inJustDecodeBounds only the size fields are filled and no
							// bitmap is returned, so the stream is reopened for the real decode.
							orig = BitmapFactory.decodeStream(stream, null, options);
							stream.close();

							// 画像の幅とカンバスの幅から縮小率を決めて読み込み
							int w = options.outWidth;
							options = new BitmapFactory.Options();

							// Truncated ratio of source width to view width, e.g. 3000 / 720 gives
							// 4, so the decoded image is about a quarter of full width.
							options.inSampleSize = (int) ((float) w / (float) imageWidth);

							stream = getContentResolver().openInputStream(uri);
							orig = BitmapFactory.decodeStream(stream, null, options);

							if (orig != null) {
								orig = cropAndRotateBitmap(orig, imageWidth, rotate);
								pictureView.setImageBitmap(orig);
							}
							stream.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Shown even if decoding failed, because pictureUri and pictureChanged
						// were already updated.
						findViewById(R.id.delete_picture_image_button).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// パラメータを取得する
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Any extra that is missing leaves its field at the default declared above.
			if (extras.getBoolean("edit")) {
				editMode = true;
			}
			groupId = extras.getString("group_id");
			groupName = extras.getString("group_name");
			allowJoin = extras.getBoolean("allow_join");
			displayOldStatus = extras.getBoolean("display_old_status");
		}

		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_group_detail);

		Button button = (Button) findViewById(R.id.action_button);
		if (editMode) {
			button.setText(R.string.button_change);
		} else {
			button.setText(R.string.button_register_group);
		}

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_back);
		pictureView = (ImageView) findViewById(R.id.picture_image_view);

		TextView titleText = (TextView) findViewById(R.id.title_text);

		CheckBox allowCheckBox = (CheckBox) findViewById(R.id.allow_check_box);
		CheckBox statusCheckBox = (CheckBox) findViewById(R.id.status_check_box);
		if (editMode) {
			titleText.setText(R.string.title_activity_group_detail_edit);
			TextView guidText = (TextView) findViewById(R.id.group_id_text_vew);
			EditText nameEditText = (EditText) findViewById(R.id.group_name_edit_text);

			guidText.setText(groupId);
			nameEditText.setText(groupName);
			allowCheckBox.setChecked(allowJoin);
			statusCheckBox.setChecked(displayOldStatus);

			// The delete button starts hidden in both modes; loadPicture, called later, shows it
			// when a saved picture exists.
			findViewById(R.id.delete_picture_image_button).setVisibility(View.INVISIBLE);
			findViewById(R.id.textView6).setVisibility(View.GONE);

		} else {
			titleText.setText(R.string.title_activity_group_detail);
			allowCheckBox.setChecked(allowJoin);
			findViewById(R.id.delete_picture_image_button).setVisibility(View.INVISIBLE);
			// Create mode hides the parts that only make sense for an existing group.
			findViewById(R.id.relativeLayout1).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout5).setVisibility(View.GONE);
			findViewById(R.id.statusTextView).setVisibility(View.GONE);
		}

		// ZON通信の設定
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String API_URL = AppUtils.getApiUrl();
		String API_KEY = preferences.getString("api_key", "");
		userId = preferences.getString("user_id", "");
		String PASSWORD = preferences.getString("user_password", "");
		PASSWORD = ZonUtils.decryptSecondary(PASSWORD, GroupDetailActivity.this);

		String REGISTRATION_ID = GCMRegistrar.getRegistrationId(this);

		api = new ZonCommunicator(this);
		api.setServerUrl(API_URL);
		api.setConnectTimeout(10000);
		api.setReadTimeout(60000);
		api.setMemberId(userId);
		api.setPassword(PASSWORD);
		api.setGcmRegId(REGISTRATION_ID);
		api.setApVer(AppUtils.getAppVersion(this));
		api.setOsType(AppUtils.getPlatform());
		api.setOsVersion(AppUtils.getOsVersion());
		api.setDpiType(AppUtils.getDensityName(this));

		api.setApiKey(API_KEY);

		// In create mode groupId is null here, so usually no saved file is found.
		loadPicture(groupId);

		// リスナー設定
		findViewById(R.id.action_button).setOnClickListener(new GroupDetailToggleListener(this));
		findViewById(R.id.picture_image_view).setOnClickListener(new GroupDetailHideKeyboardListener(this));
		findViewById(R.id.delete_picture_image_button).setOnClickListener(new GroupDetailActionListener(this));
		findViewById(R.id.icon_layout).setOnClickListener(new GroupDetailCloseListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_group_detail, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// 作成したexternal_photoを削除する
		FileManager fileManager = new FileManager(this);
		String path = fileManager.ensureParentDir("external_photo");
		File file = new File(path);
		// Removes the whole copy folder, including copies made by earlier picks on this screen.
		deleteRecursively(file);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			int width = pictureView.getWidth();
			// Before layout the view width is 0, so that value is ignored and the previous width
			// is kept.
			if (width > 0) {
				imageWidth = width;
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
