/*
 * Runs MainActivity on a fresh Host for each method: setUp starts the local camera server and
 * device services, and tearDown closes the screens, services and server. Each method launches the
 * activity, then feeds it positions, server posts or field values and pumps the main looper with
 * waitFor or run. It then reads what the scanner shows through text and icon. post lets a method
 * act as another client of the same server.
 */
package com.ixrivia.libredrive.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.libredrive.Host;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.settings.PreferenceActivity;
import com.ixrivia.libredrive.database.MobCamDatabase;
import com.ixrivia.libredrive.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What MainActivity sets going: scanner, mobile cameras, location-off prompt, options menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Host host;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** POSTs form params to the app's server stand-in, as the app's loaders do; returns the answer. */
    public static String post(Host host, String path, String form) throws Exception {
        // setDoOutput makes the connection a POST, with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.port() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole body one token. An empty body returns "".
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    private String text(int id) {
        TextView view = a.findViewById(R.id.scanner_screen).findViewById(id);
        // A hidden view reads as "", so asserting "" covers both hidden and empty.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private String icon() {
        // The entry name of the resource the sign's background was made from, for example limit60.
        int res = shadowOf(a.findViewById(R.id.scan_imageview_limit).getBackground()).getCreatedFromResId();
        return a.getResources().getResourceEntryName(res);
    }

    private void waitHead(int string) throws Exception {
        String want = a.getString(string);
        // Fails after 4 s with the expected and actual head, joined by <>.
        assertTrue(want + " <> " + text(R.id.scan_tv_head), host.waitFor(() -> text(R.id.scan_tv_head).equals(want), 4000));
    }

    @Test
    public void scannerFollowsTheDrive() throws Exception {
        // Stored before launch, so the activity finds it when it starts.
        AesPrefs.putInt("animation_state", 1);
        a = host.launch().get();
        waitHead(R.string.MULTI_searching_satellites_);
        // An accuracy of 150 m leads to the bad-accuracy head and leaves the speed empty.
        host.fix(52.45, 13.33, 25, 150);
        waitHead(R.string.SCANNER_TOP_head_bad_accuracy);
        assertEquals("", text(R.id.scan_tv_speed));

        host.fix(52.45, 13.33, 25, 5);
        waitHead(R.string.MULTI_have_a_good_ride);
        // 25 m/s × 3.6 = 90 km/h.
        assertEquals("90 km/h", text(R.id.scan_tv_speed));
        assertEquals("5 m", text(R.id.scan_tv_accuracy));
        assertEquals("drive_animation_dark", icon());
        // The drive animation toggle: a tap stops it, the next starts it again.
        a.findViewById(R.id.scan_imageview_limit).performClick();
        assertTrue(host.waitFor(() -> icon().equals("dr_ani_dark01"), 3000));
        a.findViewById(R.id.scan_imageview_limit).performClick();
        assertTrue(host.waitFor(() -> icon().equals("drive_animation_dark"), 3000));

        // 200 m south of camera 4, a tunnel with limit 60 whose street is longer than 20 letters.
        host.fix(52.5148, 13.37, 20, 8);
        waitHead(R.string.WARNING);
        // Type 5 is mapped through the same Utils lookup the scanner uses.
        assertEquals(new Utils(a, 5).getTypeName(), text(R.id.scan_tv_type));
        assertEquals("200 m", text(R.id.scan_tv_distance));
        // The first 20 characters, "Tunnel Tiergarten Sp", followed by the dots string.
        assertEquals("Tunnel Tiergarten Sp" + a.getString(R.string.dots), text(R.id.scan_tv_street));
        assertEquals("72 km/h", text(R.id.scan_tv_speed));
        assertEquals("8 m", text(R.id.scan_tv_accuracy));
        assertEquals("limit60", icon());

        // Far from any camera again, the warning clears.
        host.fix(52.45, 13.33, 25, 5);
        waitHead(R.string.MULTI_have_a_good_ride);
    }

    @Test
    public void locationOffAtStartPromptsForTheSettings() throws Exception {
        // Switched off before launch, so the activity meets disabled GPS at startup.
        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> main = host.launch();
        a = main.get();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.DLG_T_check_location_settings), shadowOf(prompt).getTitle());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the click's activity start go through before it is read.
        host.run(50);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The settings cover the app (its exit fade hides the screen) until the user comes back.
        main.pause().stop().restart().resume();

        // The scanner shows the missing GPS; tapping its sign opens the settings too.
        waitHead(R.string.MULTI_no_gps);
        assertEquals(a.getString(R.string.SCANNER_BTM_wrong_gps_setup), text(R.id.scan_tv_connection));
        assertEquals("no_gps_dark", icon());
        a.findViewById(R.id.scan_imageview_limit).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    private static int count(MobCamDatabase db, int id) {
        // try-with-resources closes the cursor after counting.
        try (Cursor c = db.queryById(id)) {
            return c.getCount();
        }
    }

    private static void tap(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Calls the listener directly, as a tap on the preference would.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void mobileCamerasLoadReloadAndReset() throws Exception {
        // A premium user chose a reload every minute.
        host.app.getSharedPreferences(".ld_config", Context.MODE_PRIVATE).edit().putString("solve", "1").commit();
        a = host.launch().get();
        MobCamDatabase db = new MobCamDatabase(a);
        // Rows 1001 and 1002 of the server arrive with the first load.
        assertTrue(host.waitFor(() -> count(db, 1001) == 1 && count(db, 1002) == 1, 3000));

        // Another driver reports a camera; it arrives with the next reload, a minute after the last.
        int id = Integer.parseInt(post(host, "/api/report_camera.php", "la=52.5&lo=13.4&ty=8&sp=50&st=0").trim());
        host.run(1500);
        // After 1.5 s the reload is not yet due, so the new camera is still absent.
        assertEquals(0, count(db, id));
        // Moving the last refresh back 60000 ms, one minute, makes the next check treat the reload
        // as due.
        a.dbRefreshTime -= 60000;
        assertTrue(host.waitFor(() -> count(db, id) == 1, 3000));

        // Settings, database, "reset mobile database" empties the table.
        shadowOf(a).clickMenuItem(1);
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        tap((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.contentSettings), "subscreen_database");
        // Runs the pending fragment transaction, so the nested screen tagged TAG_NESTED exists
        // before the lookup.
        settings.getFragmentManager().executePendingTransactions();
        tap((PreferenceFragment) settings.getFragmentManager().findFragmentByTag("TAG_NESTED"), "db_reset");
        // The rows are gone right after the tap; the toast is shown only after the looper runs.
        assertEquals(0, count(db, 1001) + count(db, 1002) + count(db, id));
        host.run(100);
        assertEquals(a.getString(R.string.to_mobile_database_reset_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsMenuOpensItsScreens() throws Exception {
        a = host.launch().get();
        shadowOf(a).clickMenuItem(1);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // With overlays allowed, item 2 starts WidgetService, and a second tap stops it.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).clickMenuItem(2);
        assertEquals("com.ixrivia.libredrive.services.WidgetService", shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        shadowOf(a).clickMenuItem(2);
        assertEquals("com.ixrivia.libredrive.services.WidgetService", shadowOf(host.app).getNextStoppedService().getComponent().getClassName());

        shadowOf(a).clickMenuItem(3);
        Intent premium = shadowOf(a).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // If the extra were absent and ANDROID_ID null, this check would still pass; the next line
        // rules that out.
        assertEquals(Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID), premium.getStringExtra("a"));
        assertTrue(premium.hasExtra("a"));

        shadowOf(a).clickMenuItem(4);
        // Item 4 finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void tickShowsTheFirstMatchingState() throws Exception {
        a = host.launch().get();
        // Built directly and run by hand, so each tick happens at once rather than on the timer.
        PeriodicUpdateTask tick = new PeriodicUpdateTask(a);
        // A fresh location time, a position, a camera ahead at 399 m with limit 0, type 9 and
        // street "0".
        a.lastGeoTime = MainActivity.currentTime();
        a.hasFix = true;
        a.radarAhead = true;
        a.distance = 399;
        a.speedLimit = 0;
        a.radarType = 9;
        a.street = "0";
        // GPS off comes first, whatever the position says.
        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tick.run();
        assertEquals(a.getString(R.string.MULTI_no_gps), text(R.id.scan_tv_head));
        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tick.run();
        assertEquals(a.getString(R.string.WARNING), text(R.id.scan_tv_head));
        assertEquals(a.getString(R.string.unknown_data), text(R.id.scan_tv_street));
        // A limit of 0 shows the unknown-limit sign.
        assertEquals("limit_unknown_normal", icon());
        // At the warning distance the warning ends.
        a.distance = 400;
        // Exactly 20 characters, so unlike the tunnel's street it is shown without dots.
        a.street = "Twenty letters exact";
        tick.run();
        assertEquals(a.getString(R.string.MULTI_have_a_good_ride), text(R.id.scan_tv_head));
        a.distance = 399;
        tick.run();
        assertEquals("Twenty letters exact", text(R.id.scan_tv_street));
        // A camera passed (direction 1) ends the warning; six minutes without a fix, the ride.
        a.direction = 1;
        tick.run();
        assertEquals(a.getString(R.string.MULTI_have_a_good_ride), text(R.id.scan_tv_head));
        // 360001 ms is six minutes and one millisecond since the last location.
        a.lastGeoTime = MainActivity.currentTime() - 360001;
        tick.run();
        assertEquals(a.getString(R.string.MULTI_searching_satellites_), text(R.id.scan_tv_head));
    }
}
