package com.zenlabex.android.bdd.contribution;

class ContributionRefreshRunnable implements Runnable {
    final RefreshTask owner;

    ContributionRefreshRunnable(RefreshTask refreshTask) {
        this.owner = refreshTask;
    }

    @Override
    public void run() {
        // Calls onTick() on the RefreshTask's owner, not on the task itself.
        owner.owner.onTick();
    }

}
