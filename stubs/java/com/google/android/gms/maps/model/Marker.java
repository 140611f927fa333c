// Stand-in for the Google Play services app's map renderer: a marker on the map, with its info window.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> map;
    /**
     * Fixed at creation, while the real Marker also has setters for position, title and icon.
     */
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private String snippet;
    private Object tag;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker; map is the map's list of markers, which this one is on.
     */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * A map shows one info window at a time.
     */
    public void showInfoWindow() {
        if (!map.contains(this)) return;
        for (Marker marker : map) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        infoWindowShown = false;
        map.remove(this);
    }
}
