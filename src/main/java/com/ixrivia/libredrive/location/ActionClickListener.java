package com.ixrivia.libredrive.location;

import android.view.View;

/**
 * Confirms the action, then calls fabMenu.b(true).
 */
final class ActionClickListener implements View.OnClickListener {

    private LocationFragment owner;

    ActionClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(View v) {
        owner.confirmAction();
        owner.fabMenu.b(true);
    }
}
