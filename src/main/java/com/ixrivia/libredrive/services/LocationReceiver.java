package com.ixrivia.libredrive.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Provides map or location changes from intent.
 */
final class LocationReceiver extends BroadcastReceiver {
    private WidgetService service;

    LocationReceiver(WidgetService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Time since the previous broadcast, taken before lastBroadcastTime is moved to now.
        long deltaTime = System.currentTimeMillis() - service.lastBroadcastTime;
        service.lastBroadcastTime = System.currentTimeMillis();
        int update_dist = Integer.parseInt(service.getSharedPreferences(
                ".ld_config", Context.MODE_PRIVATE).getString("dist_pref", "400"));

        // The intent must carry extras. Missing int keys read as 0.
        Bundle extras = intent.getExtras();
        service.speedLimit = extras.getInt("sp");
        service.typeCode = extras.getInt("ty");
        service.streetName = extras.getString("st");
        service.distance = extras.getInt("distance");
        service.accuracy = extras.getInt("accuracy");
        service.speedKmh = extras.getInt("user_speed");
        // Counts as running only when the previous broadcast came less than 360000 ms (6 minutes)
        // ago and the accuracy value is below 100.
        service.hasCurrentFix = deltaTime < 360000 && service.accuracy < 100;
        int direction = extras.getInt("direction");

        // speedLimit -1 always hides the widget, and a distance within update_dist shows it. Up
        // to twice update_dist (400 gives 800) shows it only for types 9, 5 and 10. Otherwise the
        // previous visibility is kept.
        if (service.speedLimit == -1) {
            service.isWidgetShown = false;

        } else if (service.distance < update_dist) {
            service.isWidgetShown = true;

        } else if (service.distance < (update_dist << 1) && service.isSpecialTypeCode()) {
            service.isWidgetShown = true;
        }

        // direction 1 hides the widget whatever was decided above.
        if (direction == 1) {
            service.isWidgetShown = false;
        }

        if (null != service.rootLayout) {
            service.rootLayout.postDelayed(service.refreshTask, 998);
        }
    }
}
