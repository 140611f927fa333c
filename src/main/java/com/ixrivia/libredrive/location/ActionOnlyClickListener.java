package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Collapses the menu, then calls fabMenu.b(true).
 */
final class ActionOnlyClickListener implements View.OnClickListener {

    private LocationFragment owner;

    ActionOnlyClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        owner.collapseMenu();
        owner.fabMenu.b(true);
    }
}
