/*
 * Close button handler for the my-page screen. When fromGcm is set, it first starts
 * DispatchActivity with NEW_TASK and CLEAR_TOP, which clears any screens above an existing
 * instance. In every case the activity then finishes.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.Intent;
import android.view.View;

class MyPageCloseListener implements View.OnClickListener {
    final MyPageActivity activity;
    
    MyPageCloseListener(MyPageActivity activity) {
        this.activity = activity;
    }
 
    @Override
    public void onClick(View view) {
    	if (activity.fromGcm) {
            final Intent intent = new Intent(activity, DispatchActivity.class);                  
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | 
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            activity.startActivity(intent);
        }
        
        activity.finish();
    }
}
