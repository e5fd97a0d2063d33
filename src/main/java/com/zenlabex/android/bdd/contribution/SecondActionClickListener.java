package com.zenlabex.android.bdd.contribution;

import android.view.View;

class SecondActionClickListener implements View.OnClickListener {
    final MainActivity activity;
    
    SecondActionClickListener(MainActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Forwards every click to showInvitation; the clicked view is ignored.
        activity.showInvitation();
    }
}
