package com.ixrivia.libredrive.activities.settings;

import android.app.AlertDialog;
import android.widget.Button;

import com.ixrivia.materialdialog.MaterialDialog;

final class ButtonCountdownShowListener extends MaterialDialog.ShowListener {

    ButtonCountdownShowListener(PreferenceActivity activity) {
    }

    @Override
    public void onShow(AlertDialog dialog) {
        super.onShow(dialog);

        // The timer keeps the positive button disabled until the five-second countdown ends.
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        new ButtonCountdownTimer(5000, 1000, button).start();
    }
}
