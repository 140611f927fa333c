/*
 * Taps that hit no marker reach this listener. It turns the fragment's rating buttons off through
 * enableFabs(false).
 */
package com.ixrivia.libredrive.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Tapping empty map disables the rating buttons.
 */
final class MapClickListener implements GoogleMap.OnMapClickListener {

    private LocationFragment owner;

    MapClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onMapClick(LatLng latLng) {
        LocationFragment.enableFabs(owner, false);
    }
}
