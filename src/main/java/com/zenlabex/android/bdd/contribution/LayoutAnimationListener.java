/*
 * Finishes a slide of one view to a fixed position: the view is made visible as the animation
 * starts, and at the end it is laid out at the target, its animation is cleared, a second view is
 * shown and the activity's loading indicator flag is cleared.
 */
package com.zenlabex.android.bdd.contribution;

import android.view.View;
import android.view.animation.Animation;

/**
 * スライドアニメーションリスナー
 *
 */
class LayoutAnimationListener implements Animation.AnimationListener {
    final MainActivity activity;

    private final int x;
    private final int y;
    private final View view;
    private final View nextView;

    LayoutAnimationListener(MainActivity activity, View view, int x, int y, View nextView) {
        this.activity = activity;
        this.view = view;
        this.x = x;
        this.y = y;
        this.nextView = nextView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // View animations move only what is drawn, so the final spot is committed with layout();
        // for example x 0, y 120 on a 480 by 200 view gives layout(0, 120, 480, 320).
        view.layout(x, y, x + view.getWidth(), y + view.getHeight());
        view.setAnimation(null);
        nextView.setVisibility(View.VISIBLE);
        activity.showLoadingIndicator = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }
}
