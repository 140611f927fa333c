package com.ixrivia.libredrive.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Handles marker taps on the map. Tapping the selected marker again deselects it. Any other marker
 * gets its info window shown and becomes the selection.
 */
final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

    private LocationFragment owner;

    MarkerClickListener(LocationFragment locationFragment) {
        owner = locationFragment;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        LocationFragment.enableFabs(owner, true);
        if (owner.selectedMarker != null) {
            if (owner.selectedMarker.isInfoWindowShown()) owner.selectedMarker.hideInfoWindow();
            // Deselecting returns early, so the info window hidden above stays hidden.
            if (owner.selectedMarker.equals(marker)) {
                owner.selectedMarker = null;
                return true;
            }
        }

        if (marker.getSnippet() != null) {
            String candidate = marker.getSnippet();
            // The id before the marker sequence is kept as the marker's tag, and only the text
            // after it as the snippet, so later taps on this marker skip the split. Every tap
            // selects the tapped marker's id.
            if (candidate.contains("$.&#")) {
                String[] split = candidate.split("\\$\\.&#");
                marker.setTag(split[0]);
                marker.setSnippet(split[1]);
            }
            owner.selectedMarkerId = (String) marker.getTag();
        }
        marker.showInfoWindow();
        owner.selectedMarker = marker;

        return true;
    }
}
