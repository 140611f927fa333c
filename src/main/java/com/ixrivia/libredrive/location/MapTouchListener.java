package com.ixrivia.libredrive.location;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes a map touch only when fabMenu.isOpened() was true. Otherwise the map receives it.
 */
final class MapTouchListener implements View.OnTouchListener {

    private LocationFragment owner;

    MapTouchListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean menuWasExpanded = false;
        if (owner.fabMenu.isOpened()) {
            owner.fabMenu.close(true);
            menuWasExpanded = true;
        }
        return menuWasExpanded;
    }
}
