// Stand-in for the Google Play services app's map renderer: a circle on the map (radius in meters).
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> map;
    private final LatLng center;
    private final double radius;
    /**
     * Fixed at creation, while the real Circle also has setters for center, radius and stroke.
     */
    private final int strokeColor;
    private final float strokeWidth;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addCircle; map is the map's list of circles, which this one is on.
     */
    public Circle(List<Circle> map, CircleOptions options) {
        this.map = map;
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        map.remove(this);
    }
}
