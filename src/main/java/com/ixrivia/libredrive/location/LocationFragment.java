/*
 * Shows a Google Map centred on the user's position, with markers for zone records loaded from two
 * databases within a radius of that position, and draws the user's own marker with a red circle
 * (search radius) and a grey circle (distance preference). onCreateView builds the views,
 * databases and floating-button menu; init asks for the map asynchronously, and onMapReady stores
 * it and runs init again to set the camera, listeners, traffic and map type. updateUserLocation
 * then follows each new position and uses three flags (camera init, zone reload, marker redraw)
 * that onCreateView and onResume set again. Package-level fields and the static helpers that take
 * the fragment as an argument let the listener classes read and change this state. The menu
 * buttons add a zone, show a count of zones, and send a confirmation or negation for the selected
 * marker.
 */
package com.ixrivia.libredrive.location;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.animation.FadeAnimationColored;
import com.ixrivia.andbasx.base.ToastUtils;
import com.ixrivia.jbasx.format.NumberFormatUtils;
import com.ixrivia.jbasx.log.Log;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.libredrive.database.CameraDatabase;
import com.ixrivia.libredrive.database.MobCamDatabase;
import com.ixrivia.libredrive.services.ProtectionService;
import com.ixrivia.libredrive.services.WidgetState;
import com.ixrivia.libredrive.utils.RadarDefaults;
import com.ixrivia.libredrive.utils.GroupState;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public final class LocationFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Created and added to the menu only for premium users in onResume; stays null otherwise, so
     * toggleAutoPosition needs a premium onResume to have run first.
     */
    FloatingActionButton fabPositionToggle;
    private FloatingActionButton fabNegate, fabAccomplish;
    private LinearLayout mapSideHolder, adsLayout;
    private Marker yourPositionMarker;
    private GradientDrawable grabberDrawable;
    private View rootView;

    LinearLayout spinnerLayout;
    Spinner spinner;
    GoogleMap googleMap;
    TextView spinnerLabel;
    FloatingActionMenu fabMenu;
    View positiveButton;

    /**
     * One of "normal", "terrain", "satellite" or "hybrid"; applyMapType replaces it with the
     * stored preference or stores this default when none exists yet.
     */
    private String mapType = "normal";
    /**
     * Forces the next updateUserLocation to reload zones even if the 30-second interval has not
     * passed.
     */
    private boolean needsLocationUpdate = true;
    /**
     * When true, the next updateUserLocation sets the camera's starting zoom and animation before
     * following the position.
     */
    private boolean needsCameraInit = true;
    /**
     * When true, the next updateUserLocation draws the user's marker and circles; cleared as soon
     * as they are drawn.
     */
    private boolean needsMarkerUpdate = true;
    /**
     * True only until the first camera init of this instance, so even non-premium users start once
     * at the 11.95 zoom.
     */
    private boolean needsPremiumZoom = true;
    /**
     * Milliseconds since the epoch of the last zone reload; kept across recreation through the
     * "last_marker" key.
     */
    private Long lastUpdateTime = 0L;
    /**
     * Radius in meters of the red circle; loadDangerZones queries 9/11 of it, and showZoneInfo
     * turns it into an area.
     */
    int searchRadius = 0;

    /**
     * Radius in meters of the grey circle, parsed from the "dist_pref" preference.
     */
    private int distanceRadius = 0;
    Circle greyCircle;
    Circle redCircle;
    private AdView adView;

    /**
     * Built only when the "is_init_db_avbl" flag is set, so it may be null until then; holds the
     * zones marked with prefix "a".
     */
    CameraDatabase dangerZoneDb;
    MobCamDatabase mobileCameraDb;
    /**
     * Number of zone markers loaded for the current area.
     */
    int dangerZoneCount = 0;

    String[] spinnerValues;

    /**
     * While true, updateUserLocation neither moves the camera nor reloads zones, so an open dialog
     * keeps the view still.
     */
    boolean dialogShowing = false;
    /**
     * A table prefix "a" or "b" followed by the numeric zone id, such as "a42"; empty when no
     * marker is selected.
     */
    String selectedMarkerId = "";
    LatLng userPosition;
    Marker selectedMarker;

    RadioGroup commitmentGroup;
    RadioGroup.OnCheckedChangeListener commitmentListener = new CommitmentCheckListener(this);
    /**
     * Time of the last zoom-limit toast; 0 means none has been shown, which lets the first one
     * through at once.
     */
    long lastZoomToastTime = 0L;

    /**
     * The ".ld_config" preferences, set in onCreateView; loadDangerZones reads it, so that method
     * needs onCreateView to have run.
     */
    private SharedPreferences prefs;


    /**
     * Maps a zoom level to the radius (in meters) used for loading zones.
     */
    static int radiusForZoom(LocationFragment fragment, float zoom) {
        // Each range includes its lower bound: exactly 10.0 gives 9000, like 10.5.
        int radius;
        // For example, zoom 13.5 falls in the 13.4 to 13.7 range and gives 1500 meters, and zoom 7
        // gives 40000.
        if (zoom < 8.0f) {
            radius = 40000;
        } else if (zoom >= 8.0f && zoom < 9.0f) {
            radius = 36000;
        } else if (zoom >= 9.0f && zoom < 10.0f) {
            radius = 18000;
        } else if (zoom >= 10.0f && zoom < 11.0f) {
            radius = 9000;
        } else if (zoom >= 11.0f && zoom < 12.0f) {
            radius = 5000;
        } else if (zoom >= 12.0f && zoom < 13.0f) {
            radius = 3000;
        } else if (zoom >= 13.0f && zoom < 13.4f) {
            radius = 2000;
        } else if (zoom >= 13.4f && zoom < 13.7f) {
            radius = 1500;
        } else if (zoom >= 13.7f) {
            radius = 800;
        } else {
            // Reached only by a NaN zoom, because every comparison with NaN is false; that case
            // gives 2000.
            radius = 2000;
        }
        return radius;
    }

    private void init() {

        // Without a map the first call only asks for one; onMapReady stores it and calls init
        // again, which then takes the branch below.
        if (googleMap == null) {
            try {
                // A missing map fragment in the layout gives null here, and the
                // NullPointerException from the next line is caught and printed.
                MapFragment fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.location_map);
                fragment.getMapAsync(this);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            googleMap.getUiSettings().setZoomControlsEnabled(false);

            mapSideHolder = rootView.findViewById(R.id.map_side_holder);

            // adsLayout starts null and is set here once, so the banner is added and loaded only
            // on the first call for this view.
            if (!AesPrefs.getBoolean("is_premium", false)) {
                if (adsLayout == null) {
                    adsLayout = rootView.findViewById(R.id.linlay_ads);
                    adsLayout.addView(adView);
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                            .build();
                    adView.loadAd(adRequest);
                }
            }

            // Used as the camera target below, before any location update has arrived.
            userPosition = ProtectionService.lastKnownPosition();

            // Premium users start at zoom 11.95, others at 11.2, the lowest zoom clampZoom allows.
            if (AesPrefs.getBoolean("is_premium", false)) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 11.95f));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 11.2f));
            }

            // Each call registers new listener objects, which replace the ones from any earlier
            // call.
            googleMap.setOnCameraChangeListener(new CameraChangeListener(this));

            googleMap.setOnMapClickListener(new MapClickListener(this));

            googleMap.setOnMapLongClickListener(new MapLongClickListener(this));

            googleMap.setOnMarkerClickListener(new MarkerClickListener(this));

            googleMap.setTrafficEnabled(true);

            applyMapType();

            loadDistancePref();
        }
    }

    /**
     * The stored value is a string, for example "400", which becomes 400 meters; a value that is
     * not a decimal integer makes parseInt throw NumberFormatException.
     */
    private void loadDistancePref() {
        SharedPreferences prefs = getActivity().getSharedPreferences(
                ".ld_config", Context.MODE_PRIVATE);
        String distPref = prefs.getString("dist_pref", "400");
        distanceRadius = Integer.parseInt(distPref);
    }


    /**
     * Adds a new marker and two new circles and keeps references to them in fields; the earlier
     * ones are removed only by clearUserMarkers or by clearing the map.
     */
    private void drawUserPosition(double lat, double lon) {

        if (googleMap != null) {

            BitmapDescriptor myIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker);

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .title(getActivity().getString(R.string.your_position_marker))
                    .icon(myIcon);

            yourPositionMarker = googleMap.addMarker(markerOptions);

            // Both circles share the marker's centre; the red one uses searchRadius, and the grey
            // one uses the distance preference.
            CircleOptions redCircleOptions = new CircleOptions()
                    .center(markerOptions.getPosition())
                    .radius(searchRadius)
                    .strokeColor(Color.RED)
                    .strokeWidth(4f);

            CircleOptions greyCircleOptions = new CircleOptions()
                    .center(markerOptions.getPosition())
                    .radius(distanceRadius)
                    .strokeColor(Color.GRAY)
                    .strokeWidth(3f);

            redCircle = googleMap.addCircle(redCircleOptions);
            greyCircle = googleMap.addCircle(greyCircleOptions);
        }
    }


    /**
     * Adds one marker per zone found from both tables. The map is cleared first, so zone markers
     * from earlier loads go, and the own position and its circles too; callers draw them again.
     */
    final void loadDangerZones(Context context, double lat, double lon) {

        if (rootView != null && googleMap != null) {
            googleMap.clear();

            // Integer math rounds down: a searchRadius of 9000 gives 81000 / 11 = 7363 meters, and
            // a searchRadius of 0 gives 0.
            int queryRadius = searchRadius * 9 / 11;

            // When the flag is false, the map has still been cleared, no markers are added, and
            // dangerZoneCount keeps its previous value.
            if (prefs.getBoolean("is_init_db_avbl", false)) {
                if (dangerZoneDb == null) dangerZoneDb = new CameraDatabase(getActivity());

                Cursor cursor = dangerZoneDb.queryArea(lat, lon, queryRadius);

                if (cursor.moveToFirst()) {
                    // The loop runs once per row, moving the cursor on after each row, and reads
                    // each row's zone before adding its marker.
                    for (int i = 0; i < cursor.getCount(); i++) {

                        WidgetState radarObject = Utils.readWidgetState(context, cursor);
                        String title = new Utils(context, radarObject.getType()).getTypeName();

                        String snippet = describeZone(radarObject);

                        BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_RED);

                        // The snippet carries the zone id, prefixed with "a" for this table
                        MarkerOptions markerOpt = new MarkerOptions().position(
                                new LatLng(radarObject.getLatitude(), radarObject.getLongitude()))
                                .title(title)
                                .icon(icon)
                                .snippet("a" + radarObject.getId() + "$.&#" + snippet);

                        googleMap.addMarker(markerOpt);

                        cursor.moveToNext();
                    }
                }

                // Counts the rows of the first table whether or not any marker was added; the
                // second table's rows are added below.
                dangerZoneCount = cursor.getCount();
                cursor.close();

                // mobileCameraDb is created unconditionally in onCreateView.
                Cursor mobileCursor = mobileCameraDb.queryArea(lat, lon, queryRadius);

                // Same steps as for the first table, with violet markers and prefix "b", so
                // editSelectedMarker can tell which table to search.
                if (mobileCursor.moveToFirst()) {
                    for (int i = 0; i < mobileCursor.getCount(); i++) {

                        WidgetState radarObject = Utils.readWidgetState(context, mobileCursor);
                        String title = new Utils(context, radarObject.getType()).getTypeName();

                        String snippet = describeZone(radarObject);

                        BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(
                                BitmapDescriptorFactory.HUE_VIOLET);

                        // The snippet carries the zone id, prefixed with "b" for this table
                        MarkerOptions markerOpt = new MarkerOptions().position(
                                new LatLng(radarObject.getLatitude(), radarObject.getLongitude()))
                                .title(title)
                                .icon(icon)
                                .snippet("b" + radarObject.getId() + "$.&#" + snippet);

                        googleMap.addMarker(markerOpt);

                        mobileCursor.moveToNext();
                    }
                }

                dangerZoneCount += mobileCursor.getCount();

                mobileCursor.close();
            }
        }
    }

    @NonNull
    private String describeZone(WidgetState radarObject) {
        return radarObject.getStreet() + " | " + rootView.getResources().getString(R.string.limit) + ": " + radarObject.getSpeedLimitText();
    }


    /**
     * Sets dialogShowing before the dialog opens, so location updates stop moving the camera;
     * MapDismissListener is the dismiss hook that can clear it again.
     */
    static void showAddDangerZoneDialog(LocationFragment fragment) {
        fragment.dialogShowing = true;

        // Create custom report dialog
        new MaterialDialog.Builder(fragment.getActivity())
                .title(R.string.DLG_T_add_danger_zone)
                .icon(new IconicsDrawable(fragment.getActivity(),
                        CommunityMaterial.Icon.cmd_plus)
                        .colorRes(Utils.getDialogIconColor(fragment.getActivity())).sizeDp(20))
                .customView(R.layout.dialog_add_dangerous_location)
                .positiveText(fragment.getActivity().getString(R.string.OK))
                .negativeText(R.string.CANCEL)
                .showListener(new ReportDialogShowListener(fragment))
                .buttonCallback(new ReportButtonCallback(fragment))
                .dismissListener(new MapDismissListener(fragment))
                .show();
    }


    /**
     * Lets the listener classes draw the user's marker and circles, since drawUserPosition is
     * private.
     */
    static void showUserPosition(LocationFragment fragment, double lat, double lon) {
        fragment.drawUserPosition(lat, lon);
    }


    /**
     * Keeps the camera zoom between 11.2 and 14.7, showing a hint at most every 20 seconds.
     */
    static void clampZoom(LocationFragment fragment, CameraPosition position) {
        if (fragment.googleMap != null) {
            // A zoom of 10, for example, animates back to 11.2; a zoom of exactly 11.2 or 14.7
            // stays where it is.
            if (position.zoom < 11.2f) {
                fragment.googleMap.animateCamera(CameraUpdateFactory.zoomTo(11.2f));
                // The check with 0 lets the first toast through; after that a toast needs more
                // than 20000 ms since the last one.
                if (fragment.lastZoomToastTime + 20000L < System.currentTimeMillis() || fragment.lastZoomToastTime == 0L) {
                    fragment.lastZoomToastTime = System.currentTimeMillis();
                    ToastUtils.toastLong(R.string.to_get_premium_to_zoom);
                }
            } else if (position.zoom > 14.7f) {
                fragment.googleMap.animateCamera(CameraUpdateFactory.zoomTo(14.7f));
                if (fragment.lastZoomToastTime + 20000L < System.currentTimeMillis() || fragment.lastZoomToastTime == 0L) {
                    fragment.lastZoomToastTime = System.currentTimeMillis();
                    ToastUtils.toastLong(R.string.to_get_premium_to_zoom);
                }
            }
        }
    }


    /**
     * Looks up the selected zone by the id in selectedMarkerId and sends a confirmation when
     * accomplish is true, or a negation when it is false.
     */
    static void editSelectedMarker(LocationFragment fragment, boolean accomplish) {
        WidgetState radarObject = null;

        if (!fragment.selectedMarkerId.isEmpty()) {
            // "a12" becomes id 12 and is looked up in dangerZoneDb; a first letter "b" uses
            // mobileCameraDb instead, and any other letter leaves radarObject null.
            if (fragment.selectedMarkerId.charAt(0) == 'a') {
                int id = Integer.parseInt(fragment.selectedMarkerId.replace("a", ""));
                Cursor cursor = fragment.dangerZoneDb.queryById(id);
                if (cursor.moveToFirst()) {
                    // If the query returns several rows, the last one read is kept.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        radarObject = Utils.readWidgetState(fragment.getActivity(), cursor);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            } else if (fragment.selectedMarkerId.charAt(0) == 'b') {
                int id = Integer.parseInt(fragment.selectedMarkerId.replace("b", ""));
                Cursor cursor = fragment.mobileCameraDb.queryById(id);
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        radarObject = Utils.readWidgetState(fragment.getActivity(), cursor);
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            if (radarObject != null) {
                if (accomplish) {
                    Log.d("LocationFragment", "accomplishZone  " + radarObject.getId());
                    // Without a network connection nothing is sent and nothing is shown to the
                    // user; only the debug log line above is written.
                    if (Utils.isNetworkConnected(fragment.getActivity())) {
                        GroupState.reportConfirmation(radarObject, fragment.getActivity());
                    }
                } else {
                    Log.d("LocationFragment", "negateZone  " + radarObject.getId());
                    if (Utils.isNetworkConnected(fragment.getActivity())) {
                        GroupState.reportNegation(radarObject, fragment.getActivity());
                    }
                }
            } else {
                Log.e("LocationFragment", "editSelectedMarker: Mismatch (no data found).");
            }
        }
    }


    /**
     * Turns the confirm and negate buttons on or off together; onCreateView starts them off until
     * enableFabs is called.
     */
    private void setFabsEnabled(boolean enabled) {
        fabAccomplish.setEnabled(enabled);
        fabNegate.setEnabled(enabled);
    }


    static void enableFabs(LocationFragment fragment, boolean enabled) {
        fragment.setFabsEnabled(enabled);
    }


    static void showZoneInfo(LocationFragment fragment) {
        // Uses searchRadius rather than the red circle's stored radius; the two are equal only if
        // searchRadius has not changed since the circle was drawn.
        double area = Math.PI * fragment.searchRadius * fragment.searchRadius;
        fragment.redCircle.getRadius();

        // dangerZoneCount holds the number from the last loadDangerZones, so this toast reflects
        // that load and not the area now on screen.
        if (fragment.dangerZoneCount == 0) {
            Utils.showToast(fragment.getActivity(), R.string.no_warnings_in_your_area);
        } else {
            // Radius 5000 gives 78,539,816 m², so 78.54 square km; under 1 shows "< 1".
            double squareKm = area / 1E06;
            String text;
            if (squareKm < 1.0) {
                text = String.valueOf(fragment.dangerZoneCount) + " " + fragment.getString(R.string.dangerzones) + " "
                        + fragment.getString(R.string.on) + " < 1 " + fragment.getString(R.string.square_km);
            } else {
                String formatted = String.valueOf(NumberFormatUtils.decimalPlaces(squareKm, 2));
                text = String.valueOf(fragment.dangerZoneCount) + " " + fragment.getString(R.string.dangerzones) + " "
                        + fragment.getString(R.string.on) + " " + formatted + " " + fragment.getString(R.string.square_km);
            }
            Toast.makeText(fragment.getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Clears dialogShowing so updateUserLocation may move the camera again; the flag argument does
     * not affect the result.
     */
    static boolean onDialogDismissed(LocationFragment fragment, boolean flag) {
        fragment.dialogShowing = false;
        return false;
    }


    /**
     * Each check guards against a marker or circle that has not been drawn yet; the fields keep
     * their references after removal.
     */
    final void clearUserMarkers() {
        if (yourPositionMarker != null) {
            yourPositionMarker.remove();
        }

        if (redCircle != null) {
            redCircle.remove();
        }

        if (greyCircle != null) {
            greyCircle.remove();
        }
    }


    /**
     * Needs the map; without it neither the preference nor the map type changes.
     */
    private void applyMapType() {
        if (googleMap != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Writing the default when the key is missing makes later reads and the settings see
            // "normal" as a stored value.
            if (prefs.contains("map_pref")) {
                mapType = prefs.getString("map_pref", "normal");
            } else {
                editor.putString("map_pref", mapType).apply();
            }

            // A stored value outside the four names leaves the map's current type as it is.
            if (mapType.equals("normal")) googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            if (mapType.equals("terrain")) googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            if (mapType.equals("satellite")) googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            if (mapType.equals("hybrid")) googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
    }


    /**
     * Uses INVISIBLE instead of GONE, so the hidden spinner still takes up its space in the
     * layout.
     */
    static void disableSpinner(LocationFragment fragment) {
        fragment.spinner.setEnabled(false);
        fragment.spinnerLayout.setVisibility(View.INVISIBLE);
    }


    static void enableSpinner(LocationFragment fragment) {
        fragment.spinner.setEnabled(true);
        fragment.spinnerLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Flips the stored auto-position setting and changes the premium toggle button's label and
     * icon to offer the opposite action.
     */
    static void toggleAutoPosition(LocationFragment fragment) {
        // The default true matches updateUserLocation, so the first tap turns auto-positioning
        // off.
        AesPrefs.putBoolean("tgl_auto_position", !AesPrefs.getBoolean("tgl_auto_position", true));

        // After the write above the key exists, so the default false here is never used; the label
        // then offers the action the user can take next.
        if (!AesPrefs.getBoolean("tgl_auto_position", false)) {
            fragment.fabPositionToggle.setLabelText(fragment.getString(R.string.fab_toggle_position_enable));
            fragment.fabPositionToggle.setImageDrawable(new IconicsDrawable(fragment.getActivity(),
                    GoogleMaterial.Icon.gmd_location_searching).colorRes(R.color.white).sizeDp(20));
        } else {
            fragment.fabPositionToggle.setLabelText(fragment.getString(R.string.fab_toggle_position_disable));
            fragment.fabPositionToggle.setImageDrawable(new IconicsDrawable(fragment.getActivity(),
                    GoogleMaterial.Icon.gmd_location_disabled).colorRes(R.color.white).sizeDp(20));
        }
    }

    /**
     * While the menu is open, the grabber colour, background and location updates are all skipped.
     */
    private boolean isMenuOpen() {
        return mapSideHolder != null && fabMenu != null && fabMenu.isOpened();
    }

    /**
     * Applies the drawable built by updateGrabberColor; before that has run it sets a null
     * background.
     */
    public final void applyGrabberBackground() {

        if (!isMenuOpen()) {
            if (rootView != null) {

                if (mapSideHolder == null) {
                    mapSideHolder = rootView.findViewById(R.id.map_side_holder);
                }

                // setBackgroundDrawable is the older form of setBackground and has the same effect
                // on the view.
                mapSideHolder.setBackgroundDrawable(grabberDrawable);
            }
        }
    }

    /**
     * Limits reports to one per RadarDefaults.REPORT_INTERVAL milliseconds and sends the user's
     * marker position with the type and text to MainActivity.
     */
    public final void reportZone(int type, String text) {
        long lastReport = AesPrefs.getLong("last_report", 0L);

        // A stored 0 means no report has been made, so the first report is always allowed.
        if (lastReport != 0L && lastReport + RadarDefaults.REPORT_INTERVAL >= System.currentTimeMillis()) {
            ToastUtils.toastShort(R.string.to_not_ready_to_report);
        } else {
            // The time is stored before the report is handed on, so it counts against the interval
            // even if storing the position fails.
            AesPrefs.putLong("last_report", System.currentTimeMillis());
            ((MainActivity) getActivity()).storePosition(yourPositionMarker.getPosition(), type, text);
        }
    }

    /**
     * Builds a one-colour drawable from a theme attribute picked by level; applyGrabberBackground
     * later sets it as the side holder's background.
     */
    public final void updateGrabberColor(Context context, int level) {

        if (!isMenuOpen()) {
            TypedArray a;
            int color = 0;
            grabberDrawable = new GradientDrawable();

            // Level 0 is green, 3 is red, and 1, 2 and any other value fall to orange.
            switch (level) {
                case 0:
                    a = context.obtainStyledAttributes(new int[]{R.attr.mapGrabberGreen});
                    color = a.getColor(0, 0);
                    break;
                case 1:
                    a = context.obtainStyledAttributes(new int[]{R.attr.mapGrabberOrange});
                    color = a.getColor(0, 0);
                    break;
                case 3:
                    a = context.obtainStyledAttributes(new int[]{R.attr.mapGrabberRed});
                    color = a.getColor(0, 0);
                    break;
                default:
                    // An attribute missing from the theme reads as colour 0, which is fully
                    // transparent.
                    a = context.obtainStyledAttributes(new int[]{R.attr.mapGrabberOrange});
                    color = a.getColor(0, 0);
                    break;
            }

            // The TypedArray has to be recycled after its colour is read; each branch assigns it,
            // so this call always has an array.
            a.recycle();
            grabberDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            grabberDrawable.setColor(color);
        }
    }

    /**
     * Called for each new position; it only stores the position and moves the camera when the menu
     * is closed and the map exists.
     */
    public final void updateUserLocation(Context context, LatLng latLng) {

        if (!isMenuOpen()) {

            if (googleMap != null) {
                userPosition = latLng;

                if (needsCameraInit) {
                    needsCameraInit = false;

                    // The first init of each instance uses 11.95 even for non-premium users,
                    // because needsPremiumZoom is still true; later inits use 11.2 for them.
                    if (AesPrefs.getBoolean("is_premium", false) || needsPremiumZoom) {
                        needsPremiumZoom = false;
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 11.95f));
                    } else {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 11.2f));
                    }

                    // Animates from the starting zoom down to 11.2 over 2000 ms, which gives a
                    // visible zoom-out on the first position.
                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(11.2f), 2000, null);
                }

                // Until the key is first written, this and the toggle read it as true.
                if (AesPrefs.getBoolean("tgl_auto_position", true) && !dialogShowing) {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userPosition, 11.2f));

                    // Reloads at most every 30 s: with lastUpdateTime at 100000 and now 125000,
                    // 130000 is not below 125000, so there is no reload unless needsLocationUpdate
                    // is set.
                    if (lastUpdateTime + 30000 < System.currentTimeMillis() || needsLocationUpdate) {
                        needsLocationUpdate = false;
                        lastUpdateTime = System.currentTimeMillis();
                        loadDangerZones(context, latLng.latitude, latLng.longitude);
                        // The load cleared the map, so the position is drawn again below.
                        needsMarkerUpdate = true;
                    }

                    // Drawn after each reset or zone load; other updates don't move the marker or
                    // the circles.
                    if (needsMarkerUpdate) {
                        needsMarkerUpdate = false;
                        drawUserPosition(latLng.latitude, latLng.longitude);
                    }
                }
            }
        }
    }


    /**
     * Restores the last reload time and position saved by onSaveInstanceState, using the same
     * keys.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            lastUpdateTime = savedInstanceState.getLong("last_marker", 0);
            double lat = savedInstanceState.getDouble("user_lat", 0);
            double lon = savedInstanceState.getDouble("user_lng", 0);

            // A saved 0 also reads as missing, so a position on the equator or the prime meridian
            // is not restored.
            if (lat != 0 && lon != 0) {
                userPosition = new LatLng(lat, lon);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {


        // The ad view is created only for non-premium users; init adds it to the layout and loads
        // an ad once the map is ready.
        if (!AesPrefs.getBoolean("is_premium", false)) {
            adView = new AdView(getActivity());
            adView.setAdSize(AdSize.LARGE_BANNER);
            adView.setAdUnitId(getActivity().getString(R.string.my_ad_k));
        }

        prefs = getActivity().getSharedPreferences(
                ".ld_config", Context.MODE_PRIVATE);

        // The zone database is opened here only when its data is flagged as present;
        // loadDangerZones opens it later if the flag turns true.
        if (dangerZoneDb == null && prefs.getBoolean("is_init_db_avbl", false)) {
            dangerZoneDb = new CameraDatabase(getActivity());
        }

        if (mobileCameraDb == null) {
            mobileCameraDb = new MobCamDatabase(getActivity());
        }

        // Sets the reload time to now, so only the needsLocationUpdate flag causes the first zone
        // load without waiting 30 s.
        lastUpdateTime = System.currentTimeMillis();
        needsMarkerUpdate = true;
        needsCameraInit = true;
        needsLocationUpdate = true;

        // A view kept from an earlier creation must be detached from its old parent before the
        // fragment returns a new one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation fails, rootView keeps its earlier value, which is null on the first
        // creation, and the next lines then fail with a NullPointerException.
        try {
            rootView = inflater.inflate(R.layout.location_fragment, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }

        mapSideHolder = rootView.findViewById(R.id.map_side_holder);


        fabMenu = rootView.findViewById(R.id.fab_menu);

        // The four menu buttons, in order: add a zone, show the zone count, negate the selected
        // zone, confirm the selected zone.
        FloatingActionButton fab01 = rootView.findViewById(R.id.fab_action_01);
        fab01.setLabelText(getString(R.string.fab_add_new_on_map));
        fab01.setImageDrawable(new IconicsDrawable(getActivity(),
                GoogleMaterial.Icon.gmd_control_point).colorRes(R.color.white).sizeDp(20));
        fab01.setOnClickListener(new AddDangerZoneListener(this));

        FloatingActionButton fab02 = rootView.findViewById(R.id.fab_action_02);
        fab02.setLabelText(getString(R.string.fab_show_info));
        fab02.setImageDrawable(new IconicsDrawable(getActivity(),
                GoogleMaterial.Icon.gmd_info_outline).colorRes(R.color.white).sizeDp(20));
        fab02.setOnClickListener(new ActionOnlyClickListener(this));

        fabNegate = rootView.findViewById(R.id.fab_action_03);
        fabNegate.setLabelText(getString(R.string.fab_negate));
        fabNegate.setImageDrawable(new IconicsDrawable(getActivity(),
                GoogleMaterial.Icon.gmd_thumb_down).colorRes(R.color.white).sizeDp(18));
        fabNegate.setOnClickListener(new HideOptionClickListener(this));

        fabAccomplish = rootView.findViewById(R.id.fab_action_04);
        fabAccomplish.setLabelText(getString(R.string.fab_accomplish));
        fabAccomplish.setImageDrawable(new IconicsDrawable(getActivity(),
                GoogleMaterial.Icon.gmd_thumb_up).colorRes(R.color.white).sizeDp(18));
        fabAccomplish.setOnClickListener(new ShowOptionClickListener(this));

        // Confirm and negate start disabled, since there is no selected marker to act on yet.
        setFabsEnabled(false);

        FrameLayout interceptorLayout = rootView.findViewById(R.id.fl_interceptor);

        // The overlay colour is the opposite of the theme: dark grey on a light theme, light grey
        // otherwise.
        String interceptBg = "#bdbdbd";
        if (Utils.isLightTheme(getActivity())) {
            interceptBg = "#424242";
        }
        // FadeToggleListener runs this fade when the menu opens or closes.
        FadeAnimationColored fadeAnimationColored = new FadeAnimationColored(interceptorLayout, interceptBg, 0.9f, 0f, 200L, 0L);

        fabMenu.setOnMenuToggleListener(new FadeToggleListener(this, fadeAnimationColored));

        // The interceptor layout's touches go to MapTouchListener.
        interceptorLayout.setOnTouchListener(new MapTouchListener(this));

        return rootView;
    }

    /**
     * Releases the ad view, if one exists, before the fragment is torn down.
     */
    @Override
    public final void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Stores the map before calling init, so init takes its configure branch instead of requesting
     * the map again.
     */
    @Override
    public final void onMapReady(GoogleMap map) {
        googleMap = map;
        init();
    }

    @Override
    public final void onPause() {
        super.onPause();

    }

    /**
     * Resets the view state on each resume and, when a position is known, redraws zones and the
     * user's marker at the current camera centre.
     */
    @Override
    public final void onResume() {
        super.onResume();

        Utils.getThemeStyle(getActivity());

        // On the first resume the map is usually still null, so this only requests it and the
        // block below is skipped.
        init();

        // Setting all three flags makes the next location update start the camera and reload and
        // redraw again.
        needsMarkerUpdate = true;
        needsCameraInit = true;
        needsLocationUpdate = true;

        clearUserMarkers();

        if (googleMap != null) {

            if (userPosition != null) {
                // Uses the camera centre, not the saved position, so zones load for the area that
                // was last on screen.
                userPosition = googleMap.getCameraPosition().target;

                applyMapType();

                loadDistancePref();

                // The load clears the map, so the user's marker is drawn after it and not before.
                loadDangerZones(getActivity(), userPosition.latitude, userPosition.longitude);

                drawUserPosition(userPosition.latitude, userPosition.longitude);
            }

            // This check reads the integer key "premium", unlike the other checks, which read the
            // boolean "is_premium".
            if (AesPrefs.getInt("premium", 0) == 1) {
                if (adView != null) {
                    try {
                        adView.setVisibility(View.INVISIBLE);
                        adView.destroy();
                        adView = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (AesPrefs.getBoolean("is_premium", false)) {
                // The null check keeps the toggle from being added to the menu again on later
                // resumes.
                if (fabPositionToggle == null) {
                    fabPositionToggle = new FloatingActionButton(getActivity());
                    fabPositionToggle.setButtonSize(FloatingActionButton.SIZE_MINI);

                    fabPositionToggle.setColorNormal(getActivity().getResources().getColor(R.color.yellow_700));
                    fabPositionToggle.setColorPressed(getActivity().getResources().getColor(R.color.yellow_700));

                    if (!AesPrefs.getBoolean("tgl_auto_position", true)) {
                        fabPositionToggle.setLabelText(getString(R.string.fab_toggle_position_enable));
                        fabPositionToggle.setImageDrawable(new IconicsDrawable(getActivity(),
                                GoogleMaterial.Icon.gmd_location_searching).colorRes(R.color.white).sizeDp(20));
                    } else {
                        fabPositionToggle.setLabelText(getString(R.string.fab_toggle_position_disable));
                        fabPositionToggle.setImageDrawable(new IconicsDrawable(getActivity(),
                                GoogleMaterial.Icon.gmd_location_disabled).colorRes(R.color.white).sizeDp(20));
                    }

                    fabPositionToggle.setOnClickListener(new ActionClickListener(this));

                    // Adds the toggle to the menu at index 4, after the four buttons from the
                    // layout.
                    fabMenu.addMenuButton(fabPositionToggle, 4);
                }
            }
        }
    }


    /**
     * Saves the reload time and, when known, the position under the keys that onCreate reads back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("last_marker", lastUpdateTime);

        // userPosition may be null
        if (userPosition != null) {
            outState.putDouble("user_lat", userPosition.latitude);
            outState.putDouble("user_lng", userPosition.longitude);
        }
    }
}
