/*
 * Handles the click on the add-zone menu button by opening the add-zone dialog for the fragment,
 * then closing the fragment's floating action menu.
 */
package com.ixrivia.libredrive.location;

import android.view.View;

final class AddDangerZoneListener implements View.OnClickListener {

    private LocationFragment fragment;


    AddDangerZoneListener(LocationFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public final void onClick(View view) {
        LocationFragment.showAddDangerZoneDialog(fragment);

        fragment.fabMenu.close(true);
    }
}
