/*
 * Signals a non-200 status, and its catch returns the prepared response.
 */
package com.zenlabex.android.bdd.zon.api;

class ResponseException extends Exception {

    final ApiRequestTask task;

    ResponseException(ApiRequestTask task) {
        super();

        this.task = task;
    }

}
