package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * Dismisses the owning chatty dialog on any click on the view it is attached to.
 */
class ChattyDialogClickListener implements View.OnClickListener {

	final ChattyCharacterDialog owner;
	
	ChattyDialogClickListener(ChattyCharacterDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismiss();
	}
}
