package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Hides the options, then calls fabMenu.b(true).
 */
final class HideOptionClickListener implements View.OnClickListener {

    private LocationFragment owner;

    HideOptionClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        owner.setOptionsVisible(false);
        owner.fabMenu.b(true);
    }
}
