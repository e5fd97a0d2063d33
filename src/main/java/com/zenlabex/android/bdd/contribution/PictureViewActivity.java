/*
 * Shows a picture whose file path arrives in the "path" intent extra, and provides a helper that
 * writes a copy of limited size. The image is decoded only when the window gains focus, because
 * the ImageView has no measured size before layout. Loading subsamples the file to the view size
 * and applies the EXIF rotation. resizeImage either re-encodes a picture larger than 1280 pixels
 * on a side or copies a smaller one unchanged. The OK and cancel areas are wired to
 * PictureSaveListener and PictureViewCloseListener.
 */
package com.zenlabex.android.bdd.contribution;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenlabex.android.bdd.zon.util.ZonLogger;
import com.zenlabex.android.bdd.zon.util.ZonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class PictureViewActivity extends BaseActivity {

	String imagePath = null;

	public PictureViewActivity() {
		super();
	}

	/**
	 * Returns the text after the last dot, so "IMG.01.JPG" gives "JPG". A name with no dot, or a
	 * directory, gives null.
	 */
	private String getFileExtension(File file) {
		String ext = null;
		String s = file.getName();
		int i = s.lastIndexOf(".");
		if (i != -1 && !file.isDirectory()) {
			ext = s.substring(i + 1);
		}
		return ext;
	}

	private void loadImage(ImageView imageView, String filePath) {
		if (imageView == null || filePath == null) {
			return;
		}
		int degree = ZonUtils.getExifRotation(filePath);
		try {
			InputStream is = new FileInputStream(filePath);
			BitmapFactory.Options option1 = new BitmapFactory.Options();
			option1.inJustDecodeBounds = true;
			// This first pass only reads the dimensions into outWidth and outHeight. The stream is
			// then closed and reopened because decoding has consumed it.
			BitmapFactory.decodeStream(is, null, option1);
			is.close();

			BitmapFactory.Options option2 = new BitmapFactory.Options();
			int dstWidth = imageView.getWidth();
			int dstHeight = imageView.getHeight();
			float w1 = (float) option1.outWidth;
			float h1 = (float) option1.outHeight;
			int vx = (int) (w1 / dstWidth);
			int vy = (int) (h1 / dstHeight);
			// Example: a 4000x3000 file in a 1000x750 view gives vx = vy = 4 and a sample size of
			// 8, which decodes to about 500x375. An image smaller than the view yields 0, which
			// BitmapFactory treats as no subsampling.
			option2.inSampleSize = Math.max(vx, vy) * 2;
			ZonLogger.logDebug("PictureViewActivity", "inSampleSize:"+ option2.inSampleSize);

			is = new FileInputStream(filePath);
			Bitmap b = BitmapFactory.decodeStream(is, null, option2);

			// Rotate
			if (degree != 0) {
				// The scale is capped at 1, so this step can shrink the rotated bitmap to fit the
				// view but never enlarges it.
				float scalerate = Math.min(1f, Math.min((float) dstWidth / b.getWidth(),
						(float) dstHeight / b.getHeight()));
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				matrix.postScale(scalerate, scalerate);
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);
			}
			imageView.setImageBitmap(b);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	boolean resizeImage(String srcPath, String dstPath) {
		final int MAX_IMAGE_SIZE = 1280;
		boolean result = false;
		if (dstPath == null || srcPath == null) {
			return result;
		}
		int degree = ZonUtils.getExifRotation(srcPath);
		InputStream is = null;
		OutputStream outStream = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			is = new FileInputStream(srcPath);
			// Get Image Size
			BitmapFactory.Options option1 = new BitmapFactory.Options();
			option1.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, option1);
			is.close();

			float w1 = (float) option1.outWidth;
			float h1 = (float) option1.outHeight;

			// Example: a 4000x3000 source gives w2 = 1280, h2 = 3000*1280/4000 = 960, and vx = vy
			// = 3. The matrix scale below then brings whatever size was decoded to exactly w2 by
			// h2.
			if (w1 > MAX_IMAGE_SIZE || h1 > MAX_IMAGE_SIZE) {

				BitmapFactory.Options option2 = new BitmapFactory.Options();
				// scale
				int w2 = 0;
				int h2 = 0;
				if (w1 > h1) {
					w2 = MAX_IMAGE_SIZE;
					h2 = (int) ((h1 * w2) / w1);
				} else {
					h2 = MAX_IMAGE_SIZE;
					w2 = (int) ((w1 * h2) / h1);
				}
				int vx = (int) (w1 / w2);
				int vy = (int) (h1 / h2);
				option2.inSampleSize = Math.max(vx, vy);
				ZonLogger.logDebug("PictureViewActivity", "inSampleSize:"+ option2.inSampleSize);

				is = new FileInputStream(srcPath);
				Bitmap b = BitmapFactory.decodeStream(is, null, option2);

				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				matrix.postScale((float) w2 / b.getWidth(), (float) h2 / b.getHeight());
				b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
						matrix, true);
				outStream = new FileOutputStream(dstPath);
				// JPEG sources are written as JPEG at quality 90; every other extension, or no
				// extension, becomes PNG.
				String ext = getFileExtension(new File(srcPath));
				if (ext != null
						&& (ext.equalsIgnoreCase("jpg") || ext
								.equalsIgnoreCase("jpeg"))) {
					b.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				} else {
					// All else png
					b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				}
				outStream.close();
				is.close();

			} else {
				// copy src->dst
				File srcFile = new File(srcPath);
				File dstFile = new File(dstPath);
				fis = new FileInputStream(srcFile);
				fos = new FileOutputStream(dstFile);
				FileChannel fcin = fis.getChannel();
				FileChannel fcout = fos.getChannel();
				long size = fcin.size();
				fcin.transferTo(0, size, fcout);
				fcin.close();
				fcout.close();
				fis.close();
				fos.close();
			}
			// Reached only when neither branch threw an IOException. The finally block closes
			// every stream whether or not it was already closed.
			result = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ZonUtils.closeQuietly(is);
			ZonUtils.closeQuietly(outStream);
			ZonUtils.closeQuietly(fis);
			ZonUtils.closeQuietly(fos);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_picture_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_contribution);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imagePath = extras.getString("path");
		}

		View okLayout = findViewById(R.id.ok_layout);
		okLayout.setOnClickListener(new PictureSaveListener(this));
		View cancelLayout = findViewById(R.id.cancel_layout);
		cancelLayout.setOnClickListener(new PictureViewCloseListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_picture_view, menu);
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			Bundle extras = getIntent().getExtras();
			String imgPath = null;
			if (extras != null) {
				imgPath = extras.getString("path");
			}
			ImageView imageView = (ImageView) findViewById(R.id.photo_image_view);
			loadImage(imageView, imgPath);
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
