/*
 * Signals a request that cannot be sent: null, or a POST without a body.
 */
package com.zenlabex.android.bdd.zon.api;

class RequestException extends Exception {

    final ApiRequestTask task;

    RequestException(ApiRequestTask task) {
        super();

        this.task = task;
    }

}
