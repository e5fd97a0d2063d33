/*
 * Shows one image full screen, taken from one of three intent extras. An image id is downloaded
 * through ZonCommunicator into a working file under "image/". A profile image id is fetched by
 * ProfileLoader behind a spinner dialog. A local path is drawn each time the window gains focus,
 * once the view has a measured size. displayImage decodes a file scaled to the view and turned by
 * its EXIF rotation; tapping the photo toggles a title bar that may raise an expiry notice;
 * saveImageToGallery copies a file to external storage and asks the media scanner to index it;
 * onDestroy deletes the working download.
 */
package com.zenlabex.android.bdd.contribution;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.zenlabex.android.bdd.zon.api.ZonCommunicator;
import com.zenlabex.android.bdd.zon.data.AppUtils;
import com.zenlabex.android.bdd.zon.data.FileManager;
import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 画像表示画面
 * 
 */
public class ImageViewActivity extends BaseActivity {
	/** APIコミュニケータ */
	private ZonCommunicator apiClient;
	/** 画像参照ID */
	private String imageId;
	/** プロフィール画像参照ID */
	private String profileImageId;
	/** 作業用画像ファイルのパス */
	String imagePath;
	/** 画像ファイルのパス */
	String filePath;
	/** コントロールの表示状態 */
	private boolean controlsVisible = true;
	/** プロフィール画像取得用オブジェクト */
	ProfileLoader profileImageLoader;
	/** プログレスダイアログ */
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// フルスクリーンにつき、ステータスバーを消す
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// タイトルバーを消す
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The window feature is requested before setContentView because Android rejects
		// requestWindowFeature once content has been added.
		setContentView(R.layout.activity_image_view);

		// 呼び出し側から画像IDが渡されているかをチェック
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// With no extras, imageId, profileImageId and filePath all stay null, so nothing is loaded
		// and onWindowFocusChanged draws nothing.
		if (bundle != null) {

			imageId = bundle.getString("image_id");
			profileImageId = bundle.getString("profile_image_id");
			filePath = bundle.getString("path");

		}
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String apiKey = sp.getString("api_key", "");
		String memberId = sp.getString("user_id", "");
		String password = sp.getString("user_password", "");

		// The stored password passes through decryptSecondary before it reaches the client;
		// missing preferences fall back to empty strings.
		password = ZonUtils.decryptSecondary(password, this);

		String regId = GCMRegistrar.getRegistrationId(this);

		// APIコールオブジェクトを生成
		apiClient = new ZonCommunicator(this);
		apiClient.setServerUrl(AppUtils.getApiUrl());
		// Connect timeout is 10 000 ms and read timeout is 60 000 ms.
		apiClient.setConnectTimeout(10 * 1000);
		apiClient.setReadTimeout(60 * 1000);
		apiClient.setMemberId(memberId);
		apiClient.setPassword(password);
		apiClient.setGcmRegId(regId);
		apiClient.setApVer(AppUtils.getAppVersion(this));
		apiClient.setOsType(AppUtils.getPlatform());
		apiClient.setOsVersion(AppUtils.getOsVersion());
		apiClient.setDpiType(AppUtils.getDensityName(this));
		apiClient.setApiKey(apiKey);

		// The flag starts true while the title layout is hidden, so in toggleControls a true flag
		// goes with a hidden bar.
		controlsVisible = true;
		((RelativeLayout) findViewById(R.id.title_layout))
				.setVisibility(View.GONE);

		((ImageView) findViewById(R.id.photo_image_view))
				.setOnClickListener(new ImageViewCloseListener(this));

		ImageView fadeImageView = (ImageView) findViewById(R.id.top_bar_image_view);
		// Alpha here is on a 0 to 255 scale, so 200 leaves the top bar about 78% opaque.
		fadeImageView.setAlpha(200);

		((Button) findViewById(R.id.save_button))
				.setOnClickListener(new SaveImageClickListener(this));
		findViewById(R.id.icon_layout).setOnClickListener(
				new FinishClickListener(this));
		// imageId wins when both ids are given, and the profile branch runs only without it; a
		// path extra is handled separately in onWindowFocusChanged either way.
		if (imageId != null) {
			loadImage();
		} else if (profileImageId != null) {
			profileImageLoader = new ProfileLoader(this,
					new PhotoLoadCallback(this));
			profileImageLoader.loadProfile(profileImageId);
			// The spinner appears after loadProfile has started; outside touches do not dismiss
			// it, but a cancel still goes to ImageTaskCancelListener.
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getText(
					R.string.dialog_message_connect));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			progressDialog
					.setOnCancelListener(new ImageTaskCancelListener(this));
		}

	}

	/** 画像を端末に読み込む */
	private void loadImage() {
		FileManager fm = new FileManager(this);
		String dirPath = "image" + File.separator;
		String fileName = imageId;
		// The path returned by ensureParentDir for image/<imageId> becomes the download target and
		// is kept in imagePath so onDestroy can remove it.
		imagePath = fm.ensureParentDir(dirPath + fileName);

		apiClient.getImage(imageId, imagePath, new ImageViewTaskCallback(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_image_view, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// 作業用のファイルを削除
		if (imagePath != null) {
			File file = new File(imagePath);
			if (file.exists()) {
				file.delete();
			}
		}
		super.onDestroy();
	}
	
	/** エラーダイアログを表示する */
	void showErrorDialog(int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_error);
		builder.setMessage(messageId);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.show();
	}


	/** 表示領域に応じて画像を縮小して表示する。 */
	final void displayImage(ImageView imageView, String imagePath) {
		// 回転補正値を取得
		int orientation = ZonUtils.getExifRotation(imagePath);

		InputStream is = null;
		try {
			is = new FileInputStream(imagePath);
			// The first decode reads only the bounds into opt without allocating pixels; the
			// stream is then reopened because that pass consumed it.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);
			is.close();

			BitmapFactory.Options decodeOpt = new BitmapFactory.Options();
			int fitWidth = imageView.getWidth();
			int fitHeight = imageView.getHeight();

			// Each ratio compares image size to view size, and the larger one, truncated to an
			// int, sets the shrink. Example: a 4000x3000 image in a 1000x1000 view gives 3.0 and
			// 4.0, so resizeRate is 4.
			float heightRate = (float) opt.outHeight / fitHeight;
			float wideRate = (float) opt.outWidth / fitWidth;
			int resizeRate = 0;
			if (heightRate > wideRate) {
				resizeRate = (int) heightRate;
			} else {
				resizeRate = (int) wideRate;
			}

			// 縮小率を設定
			decodeOpt.inSampleSize = (resizeRate) * 2;
			// The sample size is the doubled rate, 8 in the example, so the decode is about
			// 500x375. An image smaller than the view gives 0, which BitmapFactory treats as 1,
			// full size.
			ZonLogger.logDebug("ImageViewActivity", "inSampleSize:"
					+ decodeOpt.inSampleSize);
			is = new FileInputStream(imagePath);
			Bitmap bm = BitmapFactory.decodeStream(is, null, decodeOpt);

			// 回転補正処理
			if (orientation != 0) {
				// Rotation follows the EXIF degrees. The result is then shrunk to fit the view,
				// never enlarged.
				float scale = Math.min(1f, Math.min((float) fitWidth / bm.getWidth(),
						(float) fitHeight / bm.getHeight()));
				// Rotation is applied before scaling, and the scale is judged on the unrotated
				// width and height, so for a 90 or 270 degree turn the fit uses the sides before
				// turning.
				Matrix m = new Matrix();
				m.postRotate(orientation);
				m.postScale(scale, scale);

				// 画像をリサイズ
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
						bm.getHeight(), m, true);
			}

			imageView.setImageBitmap(bm);
			is.close();

		} catch (FileNotFoundException e) {
			// A missing or unreadable file is only logged, and the view keeps whatever it showed
			// before.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs on every focus gain, including return from a dialog, so the local file is
		// decoded again each time.
		if (hasFocus) {
			if (filePath != null) {
				displayImage(((ImageView) findViewById(R.id.photo_image_view)),
						filePath);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	/** 画像をSDカードに保存する */
	boolean saveImageToGallery(String filePath) {
		// The name comes from the current time to the second, so two saves within the same second
		// write to the same file name.
		DateFormat df = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss'.jpg'", Locale.getDefault());
		String fileName = df.format(new Date(System.currentTimeMillis()));

		String sdCard = Environment.getExternalStorageDirectory().getPath();
		String saveFilePath = sdCard + File.separator
				+ getString(R.string.app_name) + File.separator + fileName;

		File sourceFile = new File(filePath);
		File saveFile = new File(saveFilePath);

		// mkdir creates only the app-named folder, so the external storage root must already
		// exist.
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdir();
		}

		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(sourceFile);
			os = new FileOutputStream(saveFile);

			int read;
			byte[] buffer = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1.
			while (-1 != (read = is.read(buffer))) {
				os.write(buffer, 0, read);
			}
			// Both streams are closed before the scan so the file is complete when indexed;
			// closeQuietly in finally covers the exception path.
			is.close();
			os.close();
			
			// ギャラリーに保存した画像を即時反映させる
			MediaScannerConnection.scanFile(this, new String[] {saveFile.getPath()}, 
					new String[] {"image/jpeg"}, new ScanCompletedFinisher(this));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			ZonUtils.closeQuietly(is);
			ZonUtils.closeQuietly(os);
		}

		// True means the copy finished and the scan was requested; the scan itself completes later
		// and reports to ScanCompletedFinisher.
		return true;
	}

	/** コントロールの表示状態を切り替える */
	final void toggleControls() {
		controlsVisible = !controlsVisible;

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		// After the flip, true hides the bar with a 300 ms fade-out and false shows it with a 300
		// ms fade-in; the expiry notice is considered only when the bar appears.
		if (controlsVisible) {
			AlphaAnimation alpha = new AlphaAnimation(1, 0);
			alpha.setDuration(300);
			titleLayout.startAnimation(alpha);
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(300);
			titleLayout.startAnimation(alpha);
			showExpireConfirmDialog();
		}
	}

	/** 画像有効期限の告知ダイアログ */
	private void showExpireConfirmDialog() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean imageExpireNoConfirm = sp.getBoolean(
				"image_expire_no_confirm", false);
		// The notice is skipped for profile images and once image_expire_no_confirm is set;
		// ExpireConfirmListener receives the checkbox and the preferences that hold this flag.
		if (!imageExpireNoConfirm && profileImageId == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View dialogView = inflater.inflate(R.layout.dialog_checkbox, null);
			TextView textView = (TextView) dialogView
					.findViewById(R.id.textView1);
			CheckBox checkBox = (CheckBox) dialogView
					.findViewById(R.id.checkBox1);
			textView.setText(R.string.dialog_message_image_expire_confirm);
			checkBox.setText(R.string.dialog_message_checkbox_no_confirm);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_image_expire_confirm);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setView(dialogView);
			builder.setPositiveButton(android.R.string.ok,
					new ExpireConfirmListener(this, checkBox, sp));
			builder.show();
		}
	}
}
