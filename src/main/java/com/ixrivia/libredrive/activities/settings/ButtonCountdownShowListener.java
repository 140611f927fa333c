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

        // -1 is AlertDialog.BUTTON_POSITIVE; the timer keeps it disabled until the five-second
        // countdown ends.
        Button button = dialog.getButton(-1);
        ButtonCountdownTimer buttonCountdownTimer = new ButtonCountdownTimer(5000, 1000, button);
        buttonCountdownTimer.start();
    }
}
