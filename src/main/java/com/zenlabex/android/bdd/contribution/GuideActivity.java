/*
 * Shows a start guide made of two image pages, each scaled to the full screen width, with next,
 * agreement and help buttons. onCreate reads the initial extra, shows page 0 and wires the buttons
 * to their listeners.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlabex.android.bdd.zon.util.ZonLogger;

public class GuideActivity extends BaseActivity {

	boolean isInitial = false;

	int currentPage;
	int pageCount;
	private int[] pageImages = new int[] { R.drawable.startguide1,
			R.drawable.startguide2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isInitial = extras.getBoolean("initial");
		}

		currentPage = 0;
		pageCount = pageImages.length;
		showPage(currentPage);

		Button nextButton = (Button) findViewById(R.id.action_button);
		nextButton.setText(R.string.button_next);
		nextButton.setOnClickListener(new GuideNextClickListener(this,
				nextButton));

		findViewById(R.id.agreement_button).setOnClickListener(
				new GuideAgreementClickListener(this));

		findViewById(R.id.detail_button).setOnClickListener(
				new GuideHelpClickListener(this));
	}

	/**
	 * Scales the page to the display width while keeping its aspect ratio. For example, a 480x800
	 * image on a 720-wide display gets height 720*800/480 = 1200. Multiplying before dividing
	 * limits integer truncation. index must be 0 or 1.
	 */
	final void showPage(int index) {

		// The bitmap is decoded only to read its size; the ImageView loads the resource again.
		Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(),
				pageImages[index]);
		int originalWidth = originalBitmap.getWidth();
		int originalHeight = originalBitmap.getHeight();

		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = width * originalHeight / originalWidth;
		
		ZonLogger.logError("GuideActivity", "w:" + originalWidth + ",h:" + originalHeight);

		ImageView target = (ImageView) findViewById(R.id.guide_image_view);
		target.setImageResource(pageImages[index]);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target
				.getLayoutParams();
		params.width = width;
		params.height = height;
		target.setLayoutParams(params);
	}
}
