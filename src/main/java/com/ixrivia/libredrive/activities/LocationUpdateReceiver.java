package com.ixrivia.libredrive.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/**
 * Copies the extras of a location broadcast into MainActivity fields and refreshes the status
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

        int stateCode, vehicleCode;
        String notes;

        stateCode = bundle.getInt("sp");
        vehicleCode = bundle.getInt("ty");
        notes = bundle.getString("st");

        // The extra keys do not match the field names. PeriodicUpdateTask relies on exactly this
        // pairing, for example "distance" into lastNetworkCode.
        activity.lastNetworkCode = bundle.getInt("distance");
        activity.lastSpeedCode = bundle.getInt("accuracy");
        activity.lastTypeCode = bundle.getInt("user_speed");

        double lat = bundle.getDouble("userLatitude");
        double lng = bundle.getDouble("userLongitude");
        LatLng userPos = new LatLng(lat, lng);
        // True only below 100. For example, 99 counts as configured and 100 does not.
        activity.configured = activity.lastSpeedCode < 100;
        // An id of -1 means no data. A missing id reads as 0 and so counts as loaded.
        activity.dataLoaded = bundle.getInt("id") != -1;
        activity.lastCountCode = bundle.getInt("direction");

        activity.warningLevel = stateCode;
        activity.lastVehicleCode = vehicleCode;
        activity.positionNote = notes;

        MainActivity.updateWidgetState(activity, 0);

        // PeriodicUpdateTask clears configured once this stamp is more than 360000 ms old.
        activity.lastGeoTime = MainActivity.currentTime();

        if (activity.statusFragment.isVisible()) {
            activity.statusFragment.applyGrabberBackground();
            activity.statusFragment.updateUserLocation(context, userPos);
        }
    }
}
