package com.ixrivia.libredrive.activities.settings;

import android.os.CountDownTimer;
import android.widget.Button;

import com.ixrivia.libredrive.R;

/**
 * Disables the given button for five seconds, showing the remaining seconds as its text, and enables it again
 * afterwards.
 */
public final class ButtonCountdownTimer extends CountDownTimer {

    private Button button;

    public ButtonCountdownTimer(long millisInFuture, long countDownInterval, Button button) {
        super(5000, 1000);
        this.button = button;
        // The button is disabled as soon as the timer is built, before start is called.
        this.button.setEnabled(false);
        this.button.setClickable(false);
    }

    @Override
    public void onFinish() {
        // Restores the OK label that the mail prompt gives its positive button.
        button.setText(R.string.OK);
        button.setEnabled(true);
        button.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division rounds down: 4999 ms left shows "4".
        int seconds = (int) (millisUntilFinished / 1000);
        button.setText(seconds + "");
    }
}
