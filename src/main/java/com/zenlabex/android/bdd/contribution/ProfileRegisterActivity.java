/*
 * Registers a new member profile, or edits the current one when the "edit" intent extra is true.
 * onCreate reads the API key, member id, decrypted password and GCM registration id from shared
 * preferences and configures a ZonCommunicator. In edit mode it also hides the gender and
 * generation inputs and fills the form from the member record in DataManager. The profile picture
 * is either a built-in icon, chosen through the ImageSelectionDialog built in onCreateDialog, or a
 * picked image returned to onActivityResult, which sets photoPath. validateAndRegister checks the
 * form, register posts it with a ProfileRegisterHandler, and onDestroy deletes temporary copies of
 * picked images.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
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
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.DataManager;
import com.zenlabex.android.bdd.zon.data.DocumentRecord;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProfileRegisterActivity extends BaseActivity {

	private ZonCommunicator apiClient;
	String photoPath = null;
	ProgressDialog progressDialog = null;
	String userId, name, greeting;
	String iconName;
	/**
	 * 0 means an icon profile and 1 an image profile. In edit mode it starts as the stored type,
	 * and register overwrites it from the radio choice.
	 */
	int profileType;
	// Editor
	boolean editMode = false;

	public ProfileRegisterActivity() {
		super();
	}

	/**
	 * Crops the centred square, then rotates it by angle and scales it to size pixels per side.
	 * For example, 800x600 crops at x = 100 with side 600, and the scale is 50/600.
	 */
	private Bitmap cropAndScale(Bitmap bitmap, int size, int angle) {
		int w0 = bitmap.getWidth();
		int h0 = bitmap.getHeight();
		int x, y;
		if (w0 > h0) {
			x = (w0 - h0) / 2;
			y = 0;
			w0 = h0;
		} else {
			x = 0;
			y = (h0 - w0) / 2;
			h0 = w0;
		}
		float scale = (float) size / w0;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, x, y, w0, h0, matrix, true);
	}

	/**
	 * Checks stop at the first failure. Gender, generation and the profile kind are required only
	 * for a new registration, which matches the views hidden in edit mode. Choosing an icon with
	 * no iconName fails when registering, or when the stored profile was an image (profileType 1).
	 * The same holds for an image with no photoPath when the stored profile was an icon. Keeping
	 * the stored kind with nothing new picked is allowed.
	 */
	final void validateAndRegister() {
		EditText nameEdit = (EditText) findViewById(R.id.name_edit_text);
		EditText greetingEdit = (EditText) findViewById(R.id.greeting_edit_text);
		RadioButton iconRadioButton = (RadioButton) findViewById(R.id.icon_radio_button);
		RadioButton imageRadioButton = (RadioButton) findViewById(R.id.image_radio_button);
		RadioButton maleRadioButton = (RadioButton) findViewById(R.id.male_radio_button);
		RadioButton femaleRadioButton = (RadioButton) findViewById(R.id.female_radio_button);
		Spinner genSpinner = (Spinner) findViewById(R.id.generation_spinner);
		// For an ArrayAdapter the item id is the position, so 0 is the spinner's first entry,
		// which the check below rejects for a new registration.
		long gen = genSpinner.getSelectedItemId();

		if (nameEdit.getText().length() == 0) {
			showErrorFor(R.string.dialog_message_no_name, nameEdit);
		} else if (!editMode
				&& (!iconRadioButton.isChecked() && !imageRadioButton
						.isChecked())) {
			showErrorDialog(getString(R.string.dialog_message_no_profile), null);
		} else if (!editMode
				&& (!maleRadioButton.isChecked() && !femaleRadioButton
						.isChecked())) {
			showErrorDialog(getString(R.string.dialog_message_no_gender), null);
		} else if (iconRadioButton.isChecked() && iconName == null
				&& profileType == 1) {
			showErrorDialog(getString(R.string.dialog_message_no_icon), null);
		} else if (!editMode && iconRadioButton.isChecked() && iconName == null) {
			showErrorDialog(getString(R.string.dialog_message_no_icon), null);
		} else if (imageRadioButton.isChecked() && photoPath == null
				&& profileType == 0) {
			showErrorDialog(getString(R.string.dialog_message_no_image), null);
		} else if (!editMode && imageRadioButton.isChecked() && photoPath == null) {
			showErrorDialog(getString(R.string.dialog_message_no_image), null);
		} else if (!editMode && gen == 0) {
			showErrorDialog(getString(R.string.dialog_message_no_generation),
					null);
		} else {
			register(nameEdit.getText().toString(), greetingEdit.getText()
					.toString(), iconRadioButton.isChecked(),
					maleRadioButton.isChecked(), gen);
		}
	}

	void showErrorFor(int messageId, EditText view) {
		showErrorDialog(getString(messageId), view);
	}
	
	private void loadProfileImage(int type, String label, String key) {
		FileManager fm = new FileManager(this);
		ImageView iconImageView = (ImageView)findViewById(R.id.profile_image_view);
		
		if (type ==  0) {
			iconImageView.setImageResource(ZonUtils.getUserIconResId(label));
		} 
		else {
			// Image profiles are read from a cached file under profile/<key>; the default user
			// icon is shown when that file does not exist.
			String path = fm.ensureParentDir("profile" + File.separator + key);
			File f = new File(path);
			if (f.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				iconImageView.setImageBitmap(bitmap);
			}
			else {
				iconImageView.setImageResource(R.drawable.ic_user_default);
			}
		}
	}

	/**
	 * Deletes depth-first, so each directory is already emptied before its own delete call.
	 */
	private static void deleteRecursively(File targetDir) {
		if (targetDir.exists()) {
			if (targetDir.isFile()) {
				targetDir.delete();
			} else if (targetDir.isDirectory()) {
				File[] files = targetDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					// It may be recursivity...
					deleteRecursively(files[i]);
				}
				targetDir.delete();
			}
		}
	}

	void showErrorDialog(String message, EditText view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok,
				new ProfileFieldFocusListener(this, view));
		builder.show();
	}

	private void register(String name, String greeting, boolean isIcon,
			boolean isMale, long generation) {
		// 指定したアイコン、AP画像 は必須／必須（項目は登録時のみ）
		// （編集時は未設定も許容）
		if (isIcon) {
			profileType = 0;
		} else {
			profileType = 1;
		}
		this.name = name;
		this.greeting = greeting;

		ZonLogger.logDebug("ProfileRegisterActivity",
				"startRegist:" + iconName);

		if (editMode) {
			// プロファイルの編集
			// 更新しない項目は null で送る
			if (iconName == null && photoPath == null) {
				apiClient.postProfile(name, greeting, null, null, null, null,
						null, new ProfileRegisterHandler(this));
			} else {
				apiClient.postProfile(name, greeting,
						String.valueOf(profileType), iconName, photoPath, null,
						null, new ProfileRegisterHandler(this));
			}
		} else {
			// Gender is "1" for male and "2" otherwise. The spinner position is multiplied by 10,
			// so position 3 is sent as "30".
			String g = isMale ? "1" : "2";
			generation *= 10;
			String genstr = String.valueOf(generation);
			// プロファイルの新規登録
			apiClient.postProfile(name, greeting,
					String.valueOf(profileType), iconName, photoPath, g,
					genstr, new ProfileRegisterHandler(this));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);

		switch (requestCode) {
		// Request code 1 carries a picked image; other codes are ignored.
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (null != result) {
					Uri uri = result.getData();
					if (uri != null) {

						// Validate image file
						ZonUtils utils = new ZonUtils(this);
						// A URI with no file path is first copied into the external_photo
						// directory. If that copy also fails, the result is dropped.
						photoPath = utils.getPathFromUri(uri);
						if (photoPath == null) {
							//Save first
							FileManager fm = new FileManager(this);
							String p = fm.ensureParentDir("external_photo");							
							photoPath = utils.copyUriToFile(p, uri);
							if (photoPath == null) {
								//unknown content
								break;
							}
						}

						// Get angle of Exif rotation
						iconName = null;
						int degree = ZonUtils.getExifRotation(photoPath);
						ZonLogger.logError(
								"ProfileRegisterActivity",
								"uri:"+ photoPath +","+ degree);

						// Load image file -> display profile image
						InputStream is = null;
						try {
							// Get Image Size
							is = getContentResolver()
									.openInputStream(uri);
							BitmapFactory.Options option1 = new BitmapFactory.Options();
							option1.inJustDecodeBounds = true;
							BitmapFactory.decodeStream(is, null, option1);
							is.close();

							// Resize - reduce size
							BitmapFactory.Options option2 = new BitmapFactory.Options();
							float w1 = (float) option1.outWidth;
							int w2 = 50;
							int vx = (int) (w1 / w2);
							// The sample size is the width divided by 50, so a 3000-pixel-wide
							// image gives 60. cropAndScale then produces the exact 50x50
							// thumbnail, rotated by the EXIF angle.
							option2.inSampleSize = vx;
							// read bitmap again
							is = getContentResolver().openInputStream(uri);
							Bitmap b = BitmapFactory.decodeStream(is, null,
									option2);

							// A null bitmap, from content that cannot be decoded, leaves the
							// current image in place.
							if (b != null) {
								// Crop and rotate
								b = cropAndScale(b,
										50, degree);

								// Display image
								ImageView imageView = (ImageView) findViewById(R.id.profile_image_view);
								imageView.setImageBitmap(b);
							}

							is.close();

						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							ZonUtils.closeQuietly(is);
						}
					}
				}
			}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Without extras, or without the flag, the screen runs in new-registration mode.
			editMode = extra.getBoolean("edit");
		}

		// The custom title feature has to be requested before setContentView. The edit screen uses
		// the back-button title layout, while registration uses the common one.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_profile_register);
		if (editMode) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_back);
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_common);
		}

		TextView t = (TextView) this.findViewById(R.id.title_text);
		if (editMode) {
			t.setText(R.string.title_activity_profile_register_edit);
		} else {
			t.setText(getTitle());
		}

		// ZON API initialize
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = prefs.getString("api_key", "");
		userId = prefs.getString("user_id", "");
		// The stored password is decrypted with decryptSecondary before it is set on the client.
		String password = ZonUtils.decryptSecondary(prefs.getString(
					"user_password", ""), this);

		// GCMのregIdをセッティングする
		final String gcmRegId = GCMRegistrar.getRegistrationId(this);

		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());		
		apiClient.setConnectTimeout(10000);
		apiClient.setReadTimeout(60000);
		apiClient.setMemberId(userId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(gcmRegId);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		TextView idTextView = (TextView) findViewById(R.id.id_text_view);
		idTextView.setText(userId);

		// Generation spinner init
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.generation_spinner_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner spinner = (Spinner) findViewById(R.id.generation_spinner);
		spinner.setAdapter(adapter);

		// Edit mode initialize
		if (editMode) {
			//-新規登録で選択されていたアイコン／APが正しく反映されること
			//-編集画面では新規登録時に選択されていたアイコン／APが
			//*選択された状態（選択されたアイコン／選択されたAP選択ボタンが選択された状態）
			//*サムネイル化されて表示されること（アイコンは画像、AP画像はアプリ内でリサイズ・切り出し・回転された画像）

			findViewById(R.id.textView4).setVisibility(View.GONE);
			findViewById(R.id.radiogroup_gender).setVisibility(View.GONE);
			findViewById(R.id.textView5).setVisibility(View.GONE);
			findViewById(R.id.generation_spinner).setVisibility(View.GONE);

			DataManager dm = new DataManager(this);
			DocumentRecord dr = dm.getMember(userId);
			EditText name = (EditText) findViewById(R.id.name_edit_text);
			name.setText(dr.getValue());
			EditText desc = (EditText) findViewById(R.id.greeting_edit_text);
			desc.setText(dr.getNote());
			// In the member record, the count field holds the profile type, the value holds the
			// name and the note holds the greeting.
			profileType = dr.getCount();
			if (profileType == 0) {
				((RadioButton) findViewById(R.id.icon_radio_button)).setChecked(true);
			} else {
				((RadioButton) findViewById(R.id.image_radio_button)).setChecked(true);
			}
			loadProfileImage(dr.getCount(), dr.getLabel(), dr.getKey());
		}

		Button registerButton = (Button) findViewById(R.id.register_button);
		registerButton.setOnClickListener(new ProfileRegisterSubmitListener(this));
		if (editMode) {
			registerButton.setText(R.string.button_change);
		}
		ImageView imageView = (ImageView) findViewById(R.id.profile_image_view);
		imageView.setOnClickListener(new ProfileImageChooserListener(this));
		RadioButton iconRadioButton = (RadioButton) findViewById(R.id.icon_radio_button);
		iconRadioButton.setOnClickListener(new ProfileClearImageListener(this));
		RadioButton imageRadioButton = (RadioButton) findViewById(R.id.image_radio_button);
		imageRadioButton.setOnClickListener(new ProfileClearIconListener(this));

		// Only the edit screen gets a cancel action on the header icon.
		if (editMode) {
			View iconLayout = findViewById(R.id.icon_layout);
			iconLayout.setOnClickListener(new ProfileRegisterCancelListener(this));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		String mode = "profile";
		ImageSelectionDialog dialog = new ImageSelectionDialog(this);
		// The dialog is opened in "profile" mode, and the dismiss listener is given this dialog
		// instance.
		dialog.openDialog(this, mode, false);
		dialog.setOnDismissListener(new IconSelectDismissListener(this, dialog));
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_profile_register, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		//Delete temp files
		FileManager fm = new FileManager(this);
		// Removes the copies that onActivityResult made for URIs without a file path.
		String p = fm.ensureParentDir("external_photo");							
		deleteRecursively(new File(p));
		super.onDestroy();
	}

}
