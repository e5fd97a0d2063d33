/*
 * When playback finishes, sets the activity's status button back to the stopped-state image,
 * reaching the activity through the request handler.
 */
package com.zenlabex.android.bdd.contribution;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final AudioViewRequestHandler owner;
	
	PlayerCompletionListener(AudioViewRequestHandler owner) {
		this.owner = owner;
	}

	@Override 
	public void onCompletion(MediaPlayer mp) {
		// 終了したら再生ボタンに戻す.
		owner.activity.statusButton.setImageResource(R.drawable.voice_stopping);
	}
}
