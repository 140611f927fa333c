package com.ixrivia.libredrive.activities;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.services.ProtectionService;
import com.ixrivia.libredrive.services.WidgetService;
import com.ixrivia.libredrive.utils.RadarDefaults;
import com.ixrivia.libredrive.utils.Utils;

/**
 * One tick: derives the display state from fields set by the receivers and loaders, pushes it to
 * the fragments and the widget, and starts due reloads.
 */
final class PeriodicUpdateTask implements Runnable {

    private MainActivity activity;
    private int distanceLimit;

    PeriodicUpdateTask(MainActivity activity) {
        this.activity = activity;
        // Same default as the preference fallback in run, which replaces this value on every tick.
        distanceLimit = 400;
    }

    private void updateWidgetMode() {
        activity.widgetMode = Utils.isServiceRunning(WidgetService.class, activity.getApplicationContext());
    }

    @Override
    public void run() {

        // Re-read on every tick so that a changed preference applies at once. A non-numeric value
        // throws NumberFormatException.
        distanceLimit = Integer.parseInt(activity.prefs.getString("dist_pref", "400"));

        activity.elapsedSecs++;

        // A direction of 1 (the radar is passed) clears radarAhead until the next location
        // broadcast sets it again.
        if (activity.direction == 1) {
            activity.radarAhead = false;
        }

        // No location broadcast for 360000 ms (6 minutes), or none at all yet, means no fix.
        if (activity.lastGeoTime + 360000L < MainActivity.currentTime() ||
                activity.lastGeoTime == 0) {
            activity.hasFix = false;
        }

        // The branches are checked in order, and the first match wins. If this check fails, state
        // 3 is shown; then a fix without a radar ahead, or at or beyond the limit, gives 0, a
        // fix with a distance under the limit gives 3 with a warning, and no fix gives 1.
        if (!Utils.isGpsEnabled(activity)) {

            ProtectionService.clearNotification(activity.getApplication());
            MainActivity.updateWidgetState(activity, 0);

            if (activity.scannerFragment != null) {
                MainActivity.applyStateColor(activity,
                        activity.scannerFragment.getView(), 3);
                activity.scannerFragment.showNoGps(activity);
            }

            if (activity.reportFragment != null) {
                MainActivity.applyStateColor(activity,
                        activity.reportFragment.getView(), 3);
            }

            if (activity.locationFragment != null) {
                activity.locationFragment.updateGrabberColor(activity, 3);
            }

            if (activity.widgetIntent != null) {
                activity.hideWidget();
            }

        } else if (activity.hasFix
                && (!activity.radarAhead || activity.distance >= distanceLimit)) {

            if (activity.scannerFragment != null) {
                MainActivity.applyStateColor(activity,
                        activity.scannerFragment.getView(), 0);
                activity.scannerFragment.showGoodRide(activity, activity.userSpeed, activity.accuracy);

            }

            if (activity.reportFragment != null) {
                MainActivity.applyStateColor(activity,
                        activity.reportFragment.getView(), 0);
            }

            if (activity.locationFragment != null) {
                activity.locationFragment.updateGrabberColor(activity, 0);
            }


        } else if (activity.hasFix && activity.distance < distanceLimit) {

            if (activity.locationFragment != null) {
                activity.locationFragment.updateGrabberColor(activity, 3);
            }

            if (activity.scannerFragment != null) {

                MainActivity.applyStateColor(activity,
                        activity.scannerFragment.getView(), 3);

                activity.scannerFragment.showWarning(activity, activity.speedLimit, activity.radarType,
                        activity.street, activity.distance,
                        activity.userSpeed, activity.accuracy);
            }


            if (activity.reportFragment != null) {
                MainActivity.applyStateColor(activity,
                        activity.reportFragment.getView(), 3);
            }


        } else if (!activity.hasFix) {

            if (activity.locationFragment != null) {
                activity.locationFragment.updateGrabberColor(activity, 1);
            }

            if (activity.scannerFragment != null) {
                MainActivity.applyStateColor(activity,
                        activity.scannerFragment.getView(), 1);
                activity.scannerFragment.showSearching(activity, activity.accuracy);
            }


            if (activity.reportFragment != null) {
                MainActivity.applyStateColor(activity,
                        activity.reportFragment.getView(), 1);
            }
        }

        if (activity.locationFragment != null) {
            activity.locationFragment.applyGrabberBackground();
        }

        MainActivity.updateDisplay(activity);

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_widget"));

        // A last send more than REPORT_INTERVAL ago is reset to 0, which means no recent send.
        if (activity.lastComTime != 0 && activity.lastComTime + RadarDefaults.REPORT_INTERVAL < MainActivity.currentTime()) {
            activity.lastComTime = 0;
        }

        // 15 minutes gives 900000 ms. The product is an int, so values above
        // 35791 overflow.
        int interval = activity.reloadMinutes * 60 * 1000;
        // A reload runs only when both reloadMinutes and dbRefreshTime are nonzero and the interval
        // has passed. The time is stamped before the attempt, so after a failed connection check
        // the next try waits a full interval.
        if (activity.reloadMinutes != 0 && (interval + activity.dbRefreshTime < MainActivity.currentTime())
                && activity.dbRefreshTime != 0) {
            activity.dbRefreshTime = MainActivity.currentTime();

            if (Utils.isNetworkConnected(activity.getApplicationContext())) {
                MainActivity.loadData(activity, true);
            } else {
                Utils.showLongToast(activity, R.string.to_no_connection_to_network);
            }
        }

        // Runs on every tick so that widgetMode is current before the menu title below reads it.
        updateWidgetMode();

        // update menu options
        if (activity.optionsMenu != null) {
            // Assumes item id 2 exists whenever optionsMenu is set. Its title follows widgetMode.
            MenuItem menuItem = activity.optionsMenu.findItem(2);
            if (activity.widgetMode) {
                menuItem.setTitle(activity.getString(R.string.MENU_hide_widget));
            } else {
                menuItem.setTitle(activity.getString(R.string.MENU_show_widget));
            }
        }

        if (MainActivity.autoWidgetInFront(activity)) {
            activity.hideWidget();
        }
    }
}
