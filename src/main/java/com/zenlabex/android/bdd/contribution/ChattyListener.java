package com.zenlabex.android.bdd.contribution;

/**
 * Callback base for the chatty manager; both hooks do nothing unless a subclass overrides them.
 */
public abstract class ChattyListener {

	protected void onShow(ChattyListener listener, String popImagePath, String imagePath, String message) {

	}

	protected void onHide(ChattyListener listener) {

	}

}
