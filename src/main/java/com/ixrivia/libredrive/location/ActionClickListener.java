/*
 * Taps on this menu action go to LocationFragment.toggleAutoPosition with the owning fragment. The
 * floating action menu then closes with animation.
 */
package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Toggles auto positioning, then calls fabMenu.close(true).
 */
final class ActionClickListener implements View.OnClickListener {

    /**
     * The fragment whose auto-position state and menu this listener acts on.
     */
    private LocationFragment owner;

    ActionClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        LocationFragment.toggleAutoPosition(owner);
        owner.fabMenu.close(true);
    }
}
