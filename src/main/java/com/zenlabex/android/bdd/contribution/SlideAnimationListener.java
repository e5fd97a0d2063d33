/*
 * Slide animation callback that makes its view visible when the animation starts and, if built
 * with hideOnEnd, hands the view to the activity's fadeOut when it ends; otherwise the view stays
 * shown.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.view.animation.Animation;

/**
 * スライドアニメーションリスナー
 *
 */
class SlideAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    private final View view;

    private final boolean hideOnEnd;

    SlideAnimationListener(MainActivity activity, View view, boolean hideOnEnd) {
        this.activity = activity;
        this.view = view;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (hideOnEnd) {
            activity.fadeOut(view);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }
}
