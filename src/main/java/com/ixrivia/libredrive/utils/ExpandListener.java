/*
 * Ends an animated expansion. Once the animation finishes, it clears the group's animating flag
 * and refreshes the adapter so the list shows the real children instead of the placeholder.
 */
package com.ixrivia.libredrive.utils;

import android.view.animation.Animation;

final class ExpandListener implements Animation.AnimationListener {
    private int                       groupPos;
    private GroupContainerView placeholderView;
    private AnimatedExpandableListAdapter adapter;

    ExpandListener(AnimatedExpandableListAdapter adapter, int groupPos,
                   GroupContainerView placeholderView) {
        this.adapter = adapter;
        this.groupPos = groupPos;
        this.placeholderView = placeholderView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        GroupState state = adapter.getGroupState(groupPos);
        state.animating = false;
        adapter.notifyDataSetChanged();
        // Tag 0 marks no running animation, so a reused placeholder will start a new one.
        placeholderView.setTag(0);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
