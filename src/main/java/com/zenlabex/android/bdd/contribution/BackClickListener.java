/*
 * Handles the back button of the direct message list: when the activity was opened from a push
 * notification it first starts DispatchActivity, then it closes the activity in every case.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

/**
 * 「戻る」ボタンタップ時のリスナです。
 * 通知から遷移してきた場合はDispatchActivityを起動してから閉じます。
 */
class BackClickListener implements View.OnClickListener {

	/**
	 * このリスナを生成したActivityです。
	 */
	final DirectMessageListActivity activity;

	/**
	 * {@link BackClickListener}クラスの新しいインスタンスを初期化します。
	 *
	 * @param activity このリスナを生成したActivity
	 */
	BackClickListener(DirectMessageListActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onClick(View v) {
		// fromGcm is read at click time, and CLEAR_TOP removes the activities above an existing
		// DispatchActivity instead of stacking another copy on top of them.
		if (activity.fromGcm) {
			Intent intent = new Intent(activity, DispatchActivity.class);
			intent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
		activity.finish();
	}
}
