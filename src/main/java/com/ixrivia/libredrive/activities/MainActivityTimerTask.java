/*
 * A TimerTask that calls MainActivity.runUpdateTask each time it fires, on the Timer's own thread.
 */
package com.ixrivia.libredrive.activities;

import java.util.TimerTask;

final class MainActivityTimerTask extends TimerTask {

    private MainActivity mainActivity;

    MainActivityTimerTask(MainActivity activity) {
        this.mainActivity = activity;
    }

    @Override
    public void run() {
        mainActivity.runUpdateTask();
    }
}
