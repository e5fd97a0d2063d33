/*
 * Receiver for the GCM registration result that passes the new registration id to the activity's
 * register call, together with the activity's userId and password fields.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * GCMへの登録完了可否を受け取るレシーバーです。
 */
class RegistrationReceiver extends BroadcastReceiver {

	/**
	 * このレシーバーを生成したActivityです。
	 */
	final AccountRegisterActivity activity;

	/**
	 * {@link RegistrationReceiver}クラスの新しいインスタンスを初期化します。
	 *
	 * @param activity このレシーバーを生成したActivity
	 */
	RegistrationReceiver(AccountRegisterActivity activity) {
		this.activity = activity;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override public void onReceive(Context context, Intent intent) {
		// A broadcast without the registration_id extra passes null as the id.
		String updatedRegId = intent.getStringExtra("registration_id");
		activity.register(
				activity.userId,
				activity.password,
				updatedRegId);
	}
}
