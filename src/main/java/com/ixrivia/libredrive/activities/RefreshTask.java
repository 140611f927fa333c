/*
 * A Runnable that calls MainActivity.refreshData for the stored activity with false.
 */
package com.ixrivia.libredrive.activities;

final class RefreshTask implements Runnable {

    private MainActivity activity;

    RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity.refreshData(activity, false);
    }
}
