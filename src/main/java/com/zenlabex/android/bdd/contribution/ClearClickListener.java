package com.zenlabex.android.bdd.contribution;

import android.view.View;

class ClearClickListener implements View.OnClickListener
{
	final MainActivity activity;
	
	ClearClickListener(MainActivity activity){
		this.activity = activity;
	}
	
	@Override
    public void onClick(View v) {
        // A null id is passed, so openGroupList must accept null.
        activity.openGroupList(null);
    }
}
