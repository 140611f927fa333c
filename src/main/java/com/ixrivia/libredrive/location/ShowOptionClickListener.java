/*
 * Calls LocationFragment.editSelectedMarker with true for the current selection, the opposite of
 * HideOptionClickListener. The menu then closes with animation.
 */
package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Confirms the selected zone, then calls fabMenu.close(true).
 */
final class ShowOptionClickListener implements View.OnClickListener {

    /**
     * The fragment whose selected marker and menu this listener acts on.
     */
    private LocationFragment owner;

    ShowOptionClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        LocationFragment.editSelectedMarker(owner, true);
        owner.fabMenu.close(true);
    }
}
