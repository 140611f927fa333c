/*
 * Calls LocationFragment.editSelectedMarker with false for the current selection, the opposite of
 * ShowOptionClickListener's true. The menu then closes with animation.
 */
package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Negates the selected zone, then calls fabMenu.close(true).
 */
final class HideOptionClickListener implements View.OnClickListener {

    private LocationFragment owner;

    HideOptionClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        LocationFragment.editSelectedMarker(owner, false);
        owner.fabMenu.close(true);
    }
}
