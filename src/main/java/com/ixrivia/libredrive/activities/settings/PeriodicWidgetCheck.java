/*
 * Checks idleness once a second: stops the widget service if it is idle, then reposts the
 * fragment's periodicRunnable on its handler.
 */
package com.ixrivia.libredrive.activities.settings;

final class PeriodicWidgetCheck implements Runnable {

    private SettingsFragment2 settingsFragment2;

    PeriodicWidgetCheck(SettingsFragment2 settingsFragment2) {

        this.settingsFragment2 = settingsFragment2;
    }

    @Override
    public final void run() {
        settingsFragment2.stopWidgetIfIdle();
        settingsFragment2.handler.postDelayed(settingsFragment2.periodicRunnable, 1000);
    }
}
