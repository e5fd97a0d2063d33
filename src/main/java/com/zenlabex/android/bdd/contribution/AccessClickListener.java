/*
 * Dialog click handler that passes the stored member id to MainActivity.confirmRemove when the
 * item at position 0 is chosen; any other position does nothing.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class AccessClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final String memberId;
    
    AccessClickListener(MainActivity activity, String memberId){
        this.activity = activity;
        this.memberId = memberId;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
        case 0:
            activity.confirmRemove(memberId);
            break;
        }
    }
}
