/*
 * Receives link taps from the information text and passes the tapped URL to the activity's
 * showOpenBrowserDialog instead of opening it directly.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;

import com.zenlabex.android.bdd.zon.view.UrlClickListener;

class InformationTextCallback implements UrlClickListener {

    final InformationActivity activity;

    InformationTextCallback(InformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUrlClick(View v, String url) {
        this.activity.showOpenBrowserDialog(url);
    }
}
