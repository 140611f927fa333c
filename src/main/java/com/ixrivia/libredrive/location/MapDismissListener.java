/*
 * On dismissal of a dialog, runs the base dismiss handling first. It then calls
 * LocationFragment.onDialogDismissed with false.
 */
package com.ixrivia.libredrive.location;

import com.ixrivia.materialdialog.MaterialDialog;

final class MapDismissListener extends MaterialDialog.DismissListener {

    private LocationFragment owner;

    MapDismissListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onDismiss() {
        super.onDismiss();

        LocationFragment.onDialogDismissed(owner, false);
    }
}
