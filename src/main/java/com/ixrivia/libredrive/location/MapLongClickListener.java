/*
 * Accepts a map long-press and takes no action. The fragment passed to the constructor is not
 * stored.
 */
package com.ixrivia.libredrive.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

final class MapLongClickListener implements GoogleMap.OnMapLongClickListener {

    MapLongClickListener(LocationFragment locationFragment) {
    }


    @Override
    public void onMapLongClick(LatLng latLng) {
        // Long clicks on the map are ignored.
    }
}
