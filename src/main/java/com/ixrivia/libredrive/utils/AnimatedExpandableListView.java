/*
 * ExpandableListView that expands and collapses groups with animation through an
 * AnimatedExpandableListAdapter. An animated expand or collapse marks the group's GroupState as
 * animating, sets the starting child offset and direction, and lets the adapter's placeholder run
 * the animation. A group whose header reaches the list's bottom edge is toggled without this
 * animation, and so is a collapse whose header is off screen. setAdapter accepts only such an
 * adapter, because the animated methods use its group states.
 */
package com.ixrivia.libredrive.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Expand item animated.
     *
     * @param groupPos desired group position
     * @return item expanded
     */
    @SuppressLint("NewApi")
    public final boolean expandGroupAnimated(int groupPos) {
        boolean expanded;

        // On API 14 and above, the last group uses the platform's expandGroup with animate set to
        // true instead of the placeholder.
        if (groupPos == adapter.getGroupCount() - 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            expanded = expandGroup(groupPos, true);
        } else {
            long desiredPos = getPackedPositionForGroup(groupPos);
            int flatPos = getFlatListPosition(desiredPos);
            if (flatPos != -1) {
                int childIndex = flatPos - getFirstVisiblePosition();
                if (childIndex >= 0 && childIndex < getChildCount()) {
                    View item = getChildAt(childIndex);
                    // A header touching or below the list's bottom edge expands directly, with any
                    // stored collapsed height cleared and no animating flag set.
                    if (item.getBottom() >= getBottom()) {
                        adapter.resetCollapsedHeight(groupPos);
                        expanded = expandGroup(groupPos);
                    } else {
                        // Setting animating with offset 0 before expandGroup makes the adapter
                        // serve one placeholder that covers all children and grows from zero
                        // height.
                        GroupState gs = adapter.getGroupState(groupPos);
                        gs.animating = true;
                        gs.childOffset = 0;
                        gs.expanding = true;
                        expanded = expandGroup(groupPos);
                    }
                } else {
                    GroupState gs = adapter.getGroupState(groupPos);
                    gs.animating = true;
                    gs.childOffset = 0;
                    gs.expanding = true;
                    expanded = expandGroup(groupPos);
                }
            } else {
                GroupState gs = adapter.getGroupState(groupPos);
                gs.animating = true;
                gs.childOffset = 0;
                gs.expanding = true;
                expanded = expandGroup(groupPos);
            }
        }

        return expanded;
    }

    /**
     * Collapse item animated.
     *
     * @param groupPos desired group position
     * @return item not expanded anymore
     */
    public final boolean collapseGroupAnimated(int groupPos) {
        long desiredPos = getPackedPositionForGroup(groupPos);
        int flatPos = getFlatListPosition(desiredPos);
        if (flatPos != -1) {
            int childIndex = flatPos - getFirstVisiblePosition();
            if (childIndex >= 0 && childIndex < getChildCount()) {
                View item = getChildAt(childIndex);
                if (item.getBottom() >= getBottom()) {
                    return collapseGroup(groupPos);
                }
            } else {
                return collapseGroup(groupPos);
            }
        }

        // The collapse animation starts at the first visible child when the list is scrolled into
        // this group, otherwise at child 0.
        long pos = getExpandableListPosition(getFirstVisiblePosition());
        int childPos = getPackedPositionChild(pos);
        int groupFirstPos = getPackedPositionGroup(pos);
        if (childPos == -1 || groupFirstPos != groupPos) {
            childPos = 0;
        }

        GroupState gs = adapter.getGroupState(groupPos);
        gs.animating = true;
        gs.childOffset = childPos;
        gs.expanding = false;

        // This makes the list ask the adapter again, which now returns the placeholder. The group
        // itself is collapsed only by CollapseListener when the animation ends.
        adapter.notifyDataSetChanged();

        // The result reflects the list's state before the animation has finished.
        return isGroupExpanded(groupPos);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            this.adapter = (AnimatedExpandableListAdapter) adapter;
        } else {
            // Any other adapter type throws, because the animated methods read group states from
            // this adapter.
            throw new ClassCastException(adapter.toString() + " muss als Interface AnimatedExpandableListAdapter beinhalten.");
        }
    }
}
