package com.zenlabex.android.bdd.contribution;

import android.app.Activity;
import android.content.Intent;

/**
 * Result codes 9999 and 10000 make each activity in the stack finish in turn with the same code.
 */
public class BaseResultActivity extends Activity {

	/**
	 * True only between onResume and onPause.
	 */
	protected boolean resumed;

	public void finishWithSuccess() {
		this.setResult(9999);
		this.finish();
	}

	// Pass the finishing result codes back up the activity stack
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 9999) {
			this.setResult(9999);
			this.finish();
		} else if (resultCode == 10000) {
			this.setResult(10000);
			this.finish();
		}
	}

	@Override
	public void onPause() {
		this.resumed = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.resumed = true;
	}

	// Always start for a result so that finishing result codes propagate back
	@Override
	public void startActivity(Intent intent) {
		super.startActivityForResult(intent, 999);
	}

}
