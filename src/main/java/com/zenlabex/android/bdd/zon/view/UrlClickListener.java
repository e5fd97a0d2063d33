/*
 * Callback fired on release of a pressed link, with the view and the matched URL text.
 */
package com.zenlabex.android.bdd.zon.view;

import android.view.View;

import java.util.EventListener;

public interface UrlClickListener extends EventListener {

    void onUrlClick(View view, String url);

}
