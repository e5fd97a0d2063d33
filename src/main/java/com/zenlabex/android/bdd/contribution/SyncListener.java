/*
 * Empty-default hooks for each synced group, the final count with a changed flag, and completion.
 */
package com.zenlabex.android.bdd.contribution;

public abstract class SyncListener {

    protected void onSyncProgress(int current, boolean keepProgress) {}
    
    protected void onSyncItem(String groupId, String groupName) {}

    protected void onSyncComplete() {}

}
