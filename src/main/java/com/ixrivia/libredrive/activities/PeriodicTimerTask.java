/*
 * A TimerTask that, each time the timer runs it, calls MainActivity.onTimerTick with the stored
 * activity.
 */
package com.ixrivia.libredrive.activities;

import java.util.TimerTask;

final class PeriodicTimerTask extends TimerTask {

    private MainActivity activity;

    PeriodicTimerTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.onTimerTick(activity);
    }
}
