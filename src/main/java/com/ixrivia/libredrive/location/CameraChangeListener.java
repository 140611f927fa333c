/*
 * Rebuilds the map overlay after each camera move. It clears every marker and limits zoom unless
 * the premium flag is set. It then derives the search radius from the zoom and reloads danger
 * zones around the camera target. The grey circle shows only when zoom is 12.5 or more.
 */
package com.ixrivia.libredrive.location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.ixrivia.aespreferences.AesPrefs;

final class CameraChangeListener implements GoogleMap.OnCameraChangeListener {

    private LocationFragment owner;

    CameraChangeListener(LocationFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        owner.googleMap.clear();
        owner.clearUserMarkers();

        // Zoom is limited only when "is_premium" is false or missing.
        if (!AesPrefs.getBoolean("is_premium", false)) {
            LocationFragment.clampZoom(owner, cameraPosition);
        }

        // The rating buttons go off on every move, since the clear above also removed the selected
        // marker.
        LocationFragment.enableFabs(owner, false);
        // A NullPointerException in any step is only printed, and the steps after it are skipped
        // for this move.
        try {
            owner.searchRadius = LocationFragment.radiusForZoom(owner,
                    owner.googleMap.getCameraPosition().zoom);
            owner.userPosition = owner.googleMap.getCameraPosition().target;
            owner.loadDangerZones(owner.getActivity(), owner.userPosition.latitude, owner.userPosition.longitude);
            LocationFragment.showUserPosition(owner, owner.userPosition.latitude, owner.userPosition.longitude);

            if (owner.greyCircle != null) {
                // Example: zoom 12.4 hides the circle and zoom 12.5 shows it.
                if (cameraPosition.zoom < 12.5) {
                    owner.greyCircle.setVisible(false);
                } else {
                    owner.greyCircle.setVisible(true);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
