/*
 * Signals that a transfer stopped because the task was cancelled.
 */
package com.zenlabex.android.bdd.zon.api;

class CancelledException extends Exception {

    final ApiRequestTask task;

    CancelledException(ApiRequestTask task) {
        super();
        this.task = task;
    }

}
