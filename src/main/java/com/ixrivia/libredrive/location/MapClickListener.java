package com.ixrivia.libredrive.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Tapping empty map hides the info panel.
 */
final class MapClickListener implements GoogleMap.OnMapClickListener {

    private LocationFragment owner;

    MapClickListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onMapClick(LatLng latLng) {
        owner.setInfoPanelVisible(false);
    }
}
