/*
 * Starts the login activity's question request when the attached view is clicked; all the work
 * happens in the activity.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

/**
 * ログインアクションのリスナー
 *
 */
class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }
    public void onClick(View view) {
        activity.openQuestionRequest();
    }
}
