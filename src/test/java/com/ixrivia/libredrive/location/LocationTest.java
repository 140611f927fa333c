/*
 * Drives MainActivity under Robolectric against the local test server and the positions fed in
 * through Host, then checks the map fragment's markers, circles and toasts, the report dialog and
 * report screen, and the static helpers radiusForZoom, clampZoom and CameraDatabase.queryArea.
 * Each test gets a fresh Host in setUp that tearDown stops. launch must run before any helper that
 * reads the fragment, because map and a are set only there. Changes on the server side are read
 * back by posting to the server's list endpoints and picking the camera out by id.
 */
package com.ixrivia.libredrive.location;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.libredrive.Host;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.libredrive.database.CameraDatabase;
import com.ixrivia.libredrive.utils.RadarDefaults;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.TreeMap;

import static com.ixrivia.libredrive.activities.MainActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The map and report screens as MainActivity shows them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private Host host;
    private ActivityController<MainActivity> main;
    private MainActivity a;
    /**
     * Found through the status_screen container id; the tests read its googleMap, selectedMarker,
     * selectedMarkerId and lastZoomToastTime fields directly.
     */
    private LocationFragment map;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void launch(String tab) throws Exception {
        main = host.launch();
        a = main.get();
        map = (LocationFragment) a.getFragmentManager().findFragmentById(R.id.status_screen);
        // Tabs are found by their view tag from the toolbar's root view; tag "1" leads to the map
        // tests and "2" to the report screen, and the 100 ms run lets the switch finish before
        // anything is asserted.
        a.findViewById(R.id.toolbar).getRootView().findViewWithTag(tab).performClick();
        host.run(100);
    }

    /** Zone markers by table letter and id, each with its hue. */
    private Map<String, Float> zones() {
        // Keys each zone marker by the snippet text before the first "$", so "a8$..." becomes
        // "a8"; the position marker has no snippet and is skipped (six markers yield five zones),
        // and the TreeMap makes the comparison with an expected map independent of marker order.
        Map<String, Float> zones = new TreeMap<>();
        for (Marker m : map.googleMap.getMarkers()) {
            if (m.getSnippet() != null) {
                zones.put(m.getSnippet().split("\\$")[0], m.getIcon().hue);
            }
        }
        return zones;
    }

    private Circle circle(int color) {
        for (Circle c : map.googleMap.getCircles()) {
            // The first circle with exactly this stroke colour is returned; the map draws one red
            // and one grey circle, so the colour tells them apart.
            if (c.getStrokeColor() == color) return c;
        }
        throw new AssertionError("no circle " + Integer.toHexString(color));
    }

    private Marker marker(String id) {
        for (Marker m : map.googleMap.getMarkers()) {
            // The "$" after the id keeps "a1" from matching "a10"; the snippet is read at call
            // time, so a marker whose snippet a tap has replaced with street and limit is no
            // longer found here.
            if (m.getSnippet() != null && m.getSnippet().startsWith(id + "$")) return m;
        }
        throw new AssertionError("no marker " + id);
    }

    /** The server's record of a camera, from the list the path answers. */
    private JSONObject camera(String path, int id) {
        try {
            // An empty POST body is enough for both list endpoints used here; any network or parse
            // error is rethrown unchecked, so callers, including the waitFor lambdas, need no
            // checked-exception handling.
            JSONArray all = new JSONArray(post(host, path, ""));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
            }
            // null means the server has no record with that id, which mobileCount relies on.
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void mapShowsPositionZonesAndRatesTheSelectedZone() throws Exception {
        launch("1");
        host.fix(52.50, 13.33, 10, 5);
        GoogleMap g = map.googleMap;
        Circle red = circle(Color.RED);
        assertEquals(new LatLng(52.50, 13.33), red.getCenter());
        // 5000 m is the radiusForZoom value for zooms from 11 up to but not including 12; the grey
        // circle around the position stays at 400 m.
        assertEquals(5000, red.getRadius(), 0);
        assertEquals(400, circle(Color.GRAY).getRadius(), 0);
        Map<String, Float> expected = new TreeMap<>();
        // Only fixed cameras, keyed with the letter "a", lie around the start position, and all
        // carry the red hue.
        for (String id : new String[]{"a1", "a3", "a4", "a5", "a8"}) expected.put(id, BitmapDescriptorFactory.HUE_RED);
        assertEquals(expected, zones());
        // One marker a zone and one for the position, with its two circles, also after the zones
        // reload 30 s later and after the screen resumes and the next fix.
        assertEquals(6, g.getMarkers().size());
        // Zeroing lastUpdateTime makes the next position count as arriving after the 30 s reload
        // interval, so the zones are redrawn; equal counts afterwards show a redraw replaces
        // markers and circles instead of adding to them.
        ReflectionHelpers.setField(map, "lastUpdateTime", 0L);
        host.fix(52.50, 13.33, 10, 5);
        assertEquals(6, g.getMarkers().size());
        assertEquals(2, g.getCircles().size());
        main.pause().resume();
        host.fix(52.50, 13.33, 10, 5);
        assertEquals(6, g.getMarkers().size());
        assertEquals(2, g.getCircles().size());

        // A tap selects camera 8 and shows its street and limit; thumbs up and down reach the server.
        Marker eight = marker("a8");
        // Selecting camera 8 opens its info window, swaps its snippet for street and limit and
        // enables the vote buttons.
        g.tapMarker(eight);
        assertTrue(eight.isInfoWindowShown());
        assertEquals("Kurfürstendamm | " + a.getString(R.string.limit) + ": 50 km/h", eight.getSnippet());
        assertTrue(a.findViewById(R.id.fab_action_04).isEnabled());
        a.findViewById(R.id.fab_action_04).performClick();
        // fab_action_04 raises camera 8's "co" count on the server to 16 and fab_action_03 its
        // "ne" count to 4; each is polled for up to 3 s, since the count changes only once the
        // request reaches the server.
        assertTrue(host.waitFor(() -> camera("/libredrive/initial_db_loader.php", 8).optInt("co") == 16, 3000));
        a.findViewById(R.id.fab_action_03).performClick();
        assertTrue(host.waitFor(() -> camera("/libredrive/initial_db_loader.php", 8).optInt("ne") == 4, 3000));
        // Tapping the selected marker again closes its window and clears the selection; tapping
        // another marker and then camera 8 selects it anew.
        g.tapMarker(eight);
        assertFalse(eight.isInfoWindowShown());
        assertNull(map.selectedMarker);
        g.tapMarker(marker("a1"));
        g.tapMarker(eight);
        assertEquals("a8", map.selectedMarkerId);

        // Moving the map reloads the zones around its centre: the two mobile cameras, in violet.
        g.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.48, 13.44), 12.5f));
        // The camera move reloads the zones around the new centre; at zoom 12.5 the 3000 m circle
        // holds only the two mobile cameras, keyed with "b" and shown violet.
        expected.clear();
        expected.put("b1001", BitmapDescriptorFactory.HUE_VIOLET);
        expected.put("b1002", BitmapDescriptorFactory.HUE_VIOLET);
        assertEquals(expected, zones());
        assertEquals(new LatLng(52.48, 13.44), circle(Color.RED).getCenter());
        assertEquals(3000, circle(Color.RED).getRadius(), 0);
        a.findViewById(R.id.fab_action_02).performClick();
        // The toast gives the zone count and the circle's area: π × 3 km × 3 km ≈ 28.27 km².
        assertEquals("2 " + a.getString(R.string.dangerzones) + " " + a.getString(R.string.on) + " 28.27 "
                + a.getString(R.string.square_km), ShadowToast.getTextOfLatestToast());

        // Zooming out past the limit is held at 11.2 with the premium hint.
        g.moveCamera(CameraUpdateFactory.zoomTo(9f));
        // Zoom 9 is below the allowed minimum, so the camera is set back to 11.2 and the premium
        // hint is shown.
        assertEquals(11.2f, g.getCameraPosition().zoom, 0);
        assertEquals(a.getString(R.string.to_get_premium_to_zoom), ShadowToast.getTextOfLatestToast());
    }

    private void report(int radio) throws Exception {
        a.findViewById(R.id.report_screen).findViewById(radio).performClick();
        a.findViewById(R.id.btn_commit).performClick();
        // The 300 ms run gives the commit time to be handled before the caller checks toasts or
        // the server.
        host.run(300);
    }

    private int mobileCount() {
        // The server starts with mobile cameras 1001 and 1002 and each accepted report adds the
        // next id, so the count is 2 until 1003 appears, 3 until 1004 does, and 4 after that.
        return camera("/api/mobile_cameras.php", 1003) == null ? 2 : camera("/api/mobile_cameras.php", 1004) == null ? 3 : 4;
    }

    @Test
    public void reportsFromTheMapDialogAndTheReportScreenOncePerInterval() throws Exception {
        launch("1");
        host.fix(52.45, 13.33, 10, 5);
        a.findViewById(R.id.fab_action_01).performClick();
        host.run(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button stays disabled until a zone type is chosen; choosing radar
        // enables it and shows the speed spinner.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.findViewById(R.id.rbtn_radar).performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertTrue(dialog.findViewById(R.id.linear_layout_spinner).isShown());
        ((Spinner) dialog.findViewById(R.id.spinner)).setSelection(2);
        // Spinner position 2 reaches the server as speed 50, the radar as type 1, at the last
        // position 52.45, 13.33.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> mobileCount() == 3, 3000));
        JSONObject radar = camera("/api/mobile_cameras.php", 1003);
        assertEquals(52.45, radar.getDouble("la"), 1e-9);
        assertEquals(13.33, radar.getDouble("lo"), 1e-9);
        assertEquals(1, radar.getInt("ty"));
        assertEquals(50, radar.getInt("sp"));
        // The mobile cameras reload, and the map shows the new one.
        assertTrue(host.waitFor(() -> zones().containsKey("b1003"), 3000));

        // The report screen: a choice in one group clears the other; only radar types take a speed.
        a.findViewById(R.id.toolbar).getRootView().findViewWithTag("2").performClick();
        host.run(100);
        TextView commit = (TextView) a.findViewById(R.id.btn_commit);
        // With no choice made, commit is disabled; choosing fog enables it with the REPORT label.
        assertFalse(commit.isEnabled());
        RadioGroup one = a.findViewById(R.id.report_screen).findViewById(R.id.commitment_group1);
        RadioGroup two = a.findViewById(R.id.report_screen).findViewById(R.id.commitment_group2);
        two.findViewById(R.id.rbtn_fog).performClick();
        assertEquals(a.getString(R.string.REPORT), commit.getText().toString());
        one.findViewById(R.id.rbtn_radar_mobil).performClick();
        // The two radio groups behave as one: a check in either clears the other, and the spinner
        // shows for the mobile radar choice but not for "other".
        assertEquals(-1, two.getCheckedRadioButtonId());
        assertTrue(a.findViewById(R.id.report_screen).findViewById(R.id.spinner).isShown());
        two.findViewById(R.id.rbtn_other).performClick();
        assertEquals(-1, one.getCheckedRadioButtonId());
        assertFalse(a.findViewById(R.id.report_screen).findViewById(R.id.spinner).isShown());

        // A second report within REPORT_INTERVAL is refused; one after it goes to the last position.
        report(R.id.rbtn_fog);
        assertEquals(a.getString(R.string.to_not_ready_to_report), ShadowToast.getTextOfLatestToast());
        assertEquals(3, mobileCount());
        // Backdating last_report to REPORT_INTERVAL plus 1 s ago lets the next report through;
        // spinner position 3 goes out as speed 70 and the mobile radar as type 8, at the earlier
        // latitude 52.45.
        AesPrefs.putLong("last_report", System.currentTimeMillis() - RadarDefaults.REPORT_INTERVAL - 1000);
        one.findViewById(R.id.rbtn_radar_mobil).performClick();
        ((Spinner) a.findViewById(R.id.report_screen).findViewById(R.id.spinner)).setSelection(3);
        report(R.id.rbtn_radar_mobil);
        assertTrue(host.waitFor(() -> mobileCount() == 4, 3000));
        JSONObject mobile = camera("/api/mobile_cameras.php", 1004);
        assertEquals(8, mobile.getInt("ty"));
        assertEquals(70, mobile.getInt("sp"));
        assertEquals(52.45, mobile.getDouble("la"), 1e-9);
        // With last_report 2 s short of the interval, a direct reportZone call is refused too, and
        // after 300 ms the server still has 4 mobile cameras.
        AesPrefs.putLong("last_report", System.currentTimeMillis() - RadarDefaults.REPORT_INTERVAL + 2000);
        map.reportZone(10, "0");
        assertEquals(a.getString(R.string.to_not_ready_to_report), ShadowToast.getTextOfLatestToast());
        host.run(300);
        assertEquals(4, mobileCount());
    }

    @Test
    public void radiusForZoomCoversEveryZoomAndEdge() {
        // Zooms sit on both sides of every band edge: below 8 gives 40000, then from 8, 9, 10, 11
        // and 12 the radius drops to 36000, 18000, 9000, 5000 and 3000; 13 and 13.2 give 2000,
        // 13.4 and 13.5 give 1500, and 13.7 or more gives 800.
        float[] zooms = {7.9f, 8f, 8.5f, 9f, 9.5f, 10f, 10.5f, 11f, 11.5f, 12f, 12.5f, 13f, 13.2f, 13.4f, 13.5f, 13.7f, 20f};
        int[] radii = {40000, 36000, 36000, 18000, 18000, 9000, 9000, 5000, 5000, 3000, 3000, 2000, 2000, 1500, 1500, 800, 800};
        for (int i = 0; i < zooms.length; i++) {
            assertEquals("zoom " + zooms[i], radii[i], LocationFragment.radiusForZoom(null, zooms[i]));
        }
    }

    @Test
    public void zoomIsClampedWithAHintEveryTwentySecondsAndAreasHaveStrictEdges() throws Exception {
        launch("1");
        GoogleMap g = map.googleMap;
        LatLng at = g.getCameraPosition().target;
        // Baseline toast count, so the assertions below count only the zoom hints.
        int toasts = ShadowToast.shownToastCount();
        // 11.2 and 14.7 are themselves allowed zooms, and moving to them shows no hint.
        for (float zoom : new float[]{11.2f, 14.7f}) {
            g.moveCamera(CameraUpdateFactory.zoomTo(zoom));
            assertEquals(zoom, g.getCameraPosition().zoom, 0);
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        // clampZoom called directly: 11.1 is raised to 11.2 with one hint, and 14.8 is lowered to
        // 14.7 without another, because the last hint is less than 20 s old.
        LocationFragment.clampZoom(map, new CameraPosition(at, 11.1f));
        assertEquals(11.2f, g.getCameraPosition().zoom, 0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        LocationFragment.clampZoom(map, new CameraPosition(at, 14.8f));
        assertEquals(14.7f, g.getCameraPosition().zoom, 0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Moving lastZoomToastTime back by 20001 ms makes the last hint just over 20 s old, so the
        // next clamp shows one again.
        map.lastZoomToastTime -= 20001;
        LocationFragment.clampZoom(map, new CameraPosition(at, 3f));
        assertEquals(11.2f, g.getCameraPosition().zoom, 0);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // Camera 8 at 52.503, 13.33 lies inside a 1000 m box just short of its edges, outside past them.
        double lat = Math.toDegrees(1000 / 6371000.0), lng = lat / Math.cos(Math.toRadians(52.503));
        // lat is 1000 m as degrees of latitude on a 6371 km sphere, about 0.00899°, and lng widens
        // it by 1/cos(52.503°) to about 0.01478°; offsets of 0.999 of these from camera 8 still
        // find it, while the same offsets scaled by 1.002 (about 1.001 of the edge, roughly 1 m
        // past it) find nothing.
        CameraDatabase db = new CameraDatabase(a);
        double[][] inside = {{52.503 + lat * 0.999, 13.33}, {52.503 - lat * 0.999, 13.33}, {52.503, 13.33 + lng * 0.999}, {52.503, 13.33 - lng * 0.999}};
        for (double[] c : inside) {
            try (Cursor in = db.queryArea(c[0], c[1], 1000); Cursor out = db.queryArea(
                    52.503 + (c[0] - 52.503) * 1.002, 13.33 + (c[1] - 13.33) * 1.002, 1000)) {
                assertEquals(1, in.getCount());
                assertEquals(0, out.getCount());
            }
        }
    }
}
