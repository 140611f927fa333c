/*
 * Finishes an animated collapse. When the animation ends, it clears the group's animating flag,
 * collapses the group in the list and refreshes the adapter so the placeholder is dropped. It then
 * resets the stored collapsed height and the placeholder's animation tag.
 */
package com.ixrivia.libredrive.utils;

import android.view.animation.Animation;
import android.widget.ExpandableListView;

final class CollapseListener implements Animation.AnimationListener {
    private int                       groupPos;
    private ExpandableListView        listView;
    private GroupState groupState;
    private GroupContainerView placeholderView;
    private AnimatedExpandableListAdapter adapter;

    CollapseListener(AnimatedExpandableListAdapter adapter, int groupPos,
                     ExpandableListView listView, GroupState groupState,
                     GroupContainerView placeholderView) {
        this.adapter = adapter;
        this.groupPos = groupPos;
        this.listView = listView;
        this.groupState = groupState;
        this.placeholderView = placeholderView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        GroupState state = adapter.getGroupState(groupPos);
        state.animating = false;
        // The group is collapsed only now, so its rows stay in the list while the placeholder
        // shrinks.
        listView.collapseGroup(groupPos);
        adapter.notifyDataSetChanged();
        // Resetting to -1 makes the next collapse measure its starting height again.
        groupState.collapsedHeight = -1;
        // Tag 0 marks no running animation, so a reused placeholder can start a new one.
        placeholderView.setTag(0);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
