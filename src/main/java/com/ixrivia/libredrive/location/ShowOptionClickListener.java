package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Shows the options, then calls fabMenu.b(true).
 */
final class ShowOptionClickListener implements View.OnClickListener {

    private LocationFragment owner;

    ShowOptionClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        owner.setOptionsVisible(true);
        owner.fabMenu.b(true);
    }
}
