/*
 * Taps on this menu action go to LocationFragment.showZoneInfo with the owning fragment. The
 * floating action menu then closes with animation.
 */
package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Shows the zone info, then calls fabMenu.close(true).
 */
final class ActionOnlyClickListener implements View.OnClickListener {

    /**
     * The fragment whose zone info and menu this listener acts on.
     */
    private LocationFragment owner;

    ActionOnlyClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        LocationFragment.showZoneInfo(owner);
        owner.fabMenu.close(true);
    }
}
