// Stand-in for the Google Play services app's map renderer: a move of the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    /**
     * The new target, or null to keep the current one.
     */
    private final LatLng target;
    /**
     * The new zoom, or NaN to keep the current one.
     */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        // Zoom isn't clamped to a range here, as a real map's zoom is.
        return new CameraPosition(target != null ? target : current.target,
                Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
