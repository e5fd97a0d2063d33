package com.zenlabex.android.bdd.contribution;

/**
 * Posted by the manager after it shows the character; calls hideChatty when the display time ends.
 */
class ChattyStopRunnable implements Runnable {

	final ChattyCharacterManager owner;

	ChattyStopRunnable(ChattyCharacterManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.hideChatty();
	}

}
