/*
 * Confirm-button handler: whichever button is pressed, it resets MainActivity's loading flag,
 * marks the list to be cleared, and asks apiClient.removeStatus to remove the stored member's
 * status in the current groupId, with GroupRequestHandler taking the reply.
 */
package com.zenlabex.android.bdd.contribution;

import android.content.DialogInterface;

class ConfirmActionListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final String memberId;
    
    ConfirmActionListener(MainActivity activity, String memberId){
        this.activity = activity;
        this.memberId = memberId;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loading = false;
        activity.clearList = true;
        activity.apiClient.removeStatus(memberId, activity.groupId,
                new GroupRequestHandler(activity));
    }
}
