package com.ixrivia.libredrive.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Copies the extras of a location broadcast into MainActivity fields and refreshes the map
 * fragment only if it is visible.
 */
final class LocationUpdateReceiver extends BroadcastReceiver {
    private MainActivity activity;

    LocationUpdateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Bundle returns 0 for a missing int extra, 0.0 for a missing double and null for a
        // missing string.
        Bundle bundle = intent.getExtras();

        activity.distance = bundle.getInt("distance");
        activity.accuracy = bundle.getInt("accuracy");
        activity.userSpeed = bundle.getInt("user_speed");

        double lat = bundle.getDouble("userLatitude");
        double lng = bundle.getDouble("userLongitude");
        LatLng userPos = new LatLng(lat, lng);
        // True only below 100. For example, 99 counts as a fix and 100 does not.
        activity.hasFix = activity.accuracy < 100;
        // An id of -1 means no radar. A missing id reads as 0 and so counts as a radar ahead.
        activity.radarAhead = bundle.getInt("id") != -1;
        activity.direction = bundle.getInt("direction");

        activity.speedLimit = bundle.getInt("sp");
        activity.radarType = bundle.getInt("ty");
        activity.street = bundle.getString("st");

        MainActivity.updateWidgetState(activity, 0);

        // PeriodicUpdateTask clears hasFix once this stamp is more than 360000 ms old.
        activity.lastGeoTime = MainActivity.currentTime();

        if (activity.locationFragment.isVisible()) {
            activity.locationFragment.applyGrabberBackground();
            activity.locationFragment.updateUserLocation(context, userPos);
        }
    }
}
