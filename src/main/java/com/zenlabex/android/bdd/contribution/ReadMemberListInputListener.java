/*
 * Receives URL taps from a view and passes the URL unchanged to the read-member list activity's
 * confirmOpenBrowser method.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.view.UrlClickListener;

class ReadMemberListInputListener implements UrlClickListener{

    final ReadMemberListActivity activity;

    ReadMemberListInputListener(ReadMemberListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrlClick(View view, String url) {
        activity.confirmOpenBrowser(url);
    }
}
