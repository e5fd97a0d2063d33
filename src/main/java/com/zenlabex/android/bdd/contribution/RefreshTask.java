/*
 * Runs on the Timer's thread: calls owner.onStart, queues a ContributionRefreshRunnable on the
 * owner's handler, then calls owner.onStop as soon as it is queued, not after it runs.
 */
package com.zenlabex.android.bdd.contribution;

import java.util.TimerTask;

/**
 * 更新メソッドの実行統括クラス。
 */
class RefreshTask extends TimerTask {

    /**
     * このクラスのオーナ。 
     */
    final PeriodicTask owner;

    /**
     * コンストラクタ。
     *
     * @param owner オーナ
     */
    RefreshTask(PeriodicTask owner) {
        this.owner = owner;
    }

    /**
     * 更新メソッドを実行します。
     */
    @Override
    public void run() {
        owner.onStart();
        owner.handler.post(new ContributionRefreshRunnable(this));
        owner.onStop();
    }
}
