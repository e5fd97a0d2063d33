/*
 * Animation callback that makes a view invisible once its animation ends; start and repeat events
 * are ignored.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    private final View view;

    HideAnimationListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the view's layout space, so the views around it do not
        // shift.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
