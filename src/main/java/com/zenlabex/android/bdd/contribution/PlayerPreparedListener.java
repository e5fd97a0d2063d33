/*
 * Starts playback once the MediaPlayer finishes the asynchronous prepare begun by the audio
 * request handler.
 */
package com.zenlabex.android.bdd.contribution;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
	
	final AudioViewRequestHandler owner;
	
	PlayerPreparedListener(AudioViewRequestHandler owner) {
		this.owner = owner;
	}

	@Override 
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
}
