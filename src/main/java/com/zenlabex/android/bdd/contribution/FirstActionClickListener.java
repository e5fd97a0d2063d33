package com.zenlabex.android.bdd.contribution;

import android.view.View;

class FirstActionClickListener implements View.OnClickListener {
    final MainActivity activity;
    
    FirstActionClickListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Forwards every click to openDirectMessages; the clicked view is ignored.
        activity.openDirectMessages();         
    }
}
