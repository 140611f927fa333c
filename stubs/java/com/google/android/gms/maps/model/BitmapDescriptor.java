// Stand-in for the Google Play services app's map renderer: a marker image, kept as what it shows.
package com.google.android.gms.maps.model;

/**
 * The real class is opaque, while this one exposes its resource and hue.
 */
public final class BitmapDescriptor {

    /**
     * The drawable resource shown, or 0 for a default marker.
     */
    public final int resourceId;
    /**
     * The default marker's hue, or NaN for a drawable resource.
     */
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
