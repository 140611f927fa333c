/*
 * On every frame, sets a view's layout height to a value between two heights, copies it into a
 * GroupState and requests a new layout.
 */
package com.ixrivia.libredrive.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Expands or collapses a group's placeholder by animating its height from start to end. The
 * current height is kept in the group's collapsedHeight, so a collapse that interrupts an
 * expansion starts where the expansion stopped.
 */
final class ExpandAnimation extends Animation {
    private View       view;
    private int        startHeight;
    private int        delta;
    private GroupState groupState;

    ExpandAnimation(View view, int startHeight, int endHeight, GroupState groupState) {
        this.view = view;
        this.startHeight = startHeight;
        // For a collapse delta is negative: start 200 and end 0 give -200.
        this.delta = endHeight - startHeight;
        this.groupState = groupState;
        // Setting the start height before the first frame keeps the view from showing its old
        // height until the animation runs.
        view.getLayoutParams().height = startHeight;
        view.requestLayout();
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Example: start 0, delta 200, time 0.5 gives 100. Any time of 1 or more, as an
        // overshooting interpolator can give, yields exactly the end height. The int cast
        // truncates toward zero, so -66.6 becomes -66.
        int height = interpolatedTime < 1f ? startHeight + (int) (delta * interpolatedTime)
                : startHeight + delta;
        view.getLayoutParams().height = height;
        // Written on every frame, so the group always holds the height last drawn.
        groupState.collapsedHeight = height;
        view.requestLayout();
    }
}
