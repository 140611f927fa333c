/*
 * Toggles a group of SupportActivity's animatedListView with animation when its header is tapped:
 * an expanded group collapses and a collapsed one expands.
 */
package com.ixrivia.libredrive.activities;

import android.view.View;
import android.widget.ExpandableListView;

final class SupportGroupClickListener implements ExpandableListView.OnGroupClickListener {

    private SupportActivity supportActivity;

    SupportGroupClickListener(SupportActivity activity) {
        this.supportActivity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (supportActivity.animatedListView.isGroupExpanded(groupPosition)) {
            supportActivity.animatedListView.collapseGroupAnimated(groupPosition);
        } else {
            supportActivity.animatedListView.expandGroupAnimated(groupPosition);
        }
        // Returning true marks the click as handled, so ExpandableListView does not also run its
        // own non-animated expand or collapse.
        return true;
    }
}
