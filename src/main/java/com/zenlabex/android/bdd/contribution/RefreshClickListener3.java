package com.zenlabex.android.bdd.contribution;

import android.view.View;

class RefreshClickListener3 implements View.OnClickListener {
    final MainActivity activity;
    
    RefreshClickListener3(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Every click opens the post screen; repeated taps are not throttled here.
        activity.openContribution();
    }
}
