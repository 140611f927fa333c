/*
 * Drives WidgetService through Robolectric and a Host that launches the app, sends positions near
 * one camera and runs it; each test then reads the widget's views, background colour and window
 * params. Two tests reach the widget as a user would: from the main menu, or through auto_widget
 * while the app is in the background. The third builds the service alone and feeds it pos_changed
 * broadcasts. A position shows in the views only after redraw lets the delayed drawing run.
 */
package com.ixrivia.libredrive.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.libredrive.Host;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.libredrive.activities.settings.PreferenceActivity;
import com.ixrivia.libredrive.activities.settings.SettingsFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static com.ixrivia.libredrive.services.ProtectionServiceTest.south;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WidgetService: the floating widget, shown from the menu or by auto widget; and its formatting rules. */
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {

    /**
     * Positions from at keep this longitude and lie d meters south of this latitude, so the
     * widget's distance equals d: at(389, 5) reads 389 m.
     */
    private static final double CAM_LAT = 52.503, CAM_LNG = 13.33; // camera 8 of the server's data

    private Host host;
    private ActivityController<PreferenceActivity> settings;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Makes Settings.canDrawOverlays answer true, which an overlay window needs before the
        // widget can attach.
        ShadowSettings.setCanDrawOverlays(true);
        // the app's statics outlive a test: no settings screen is open and none was just used
        ReflectionHelpers.setStaticField(SettingsFragment2.class, "resumed", false);
        ReflectionHelpers.setStaticField(SettingsFragment2.class, "lastRecordedTime", 0L);
    }

    @After
    public void tearDown() {
        if (settings != null) {
            settings.pause().stop().destroy();
        }
        host.stop();
    }

    private WidgetService widget() {
        // Tests fetch this again after a reopen rather than keep the reference from before the
        // close.
        return (WidgetService) host.services.get(WidgetService.class.getName()).get();
    }

    /** A fix d meters south of camera 8, then the widget's redraw about a second later. */
    private void at(int d, float accuracy) throws Exception {
        // leftText then reads 72 km/h from the 20 (20 × 3.6, a speed in m/s), and rightText shows
        // the accuracy.
        host.fix(south(CAM_LAT, d), CAM_LNG, 20, accuracy);
        redraw();
    }

    /** Lets the widget's redraw, posted 998 ms after a fix, run. */
    private void redraw() throws Exception {
        // The one-second idle outlasts the 998 ms delay; a shorter idle would leave the previous
        // position's texts in the views.
        host.run(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(android.widget.TextView v) {
        return v.getText().toString();
    }

    private static int color(View v) {
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    private void touch(WidgetService w, int action, float x, float y) {
        w.rootLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void widgetFromTheMenuWarnsMovesPreviewsAndCloses() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        shadowOf(main.get()).clickMenuItem(2);
        host.run(300);
        WidgetService w = widget();
        assertTrue(w.rootLayout.isAttachedToWindow());

        // 389 m is inside the 400 m range, so the camera warning shows with its distance, limit,
        // accuracy and speed.
        at(389, 5);
        assertEquals("Speed\ncamera\n389 m", text(w.topText));
        assertEquals("Max: 50 km/h\nKurfürstendamm", text(w.bottomText));
        assertEquals("5 m", text(w.rightText));
        assertEquals("72 km/h", text(w.leftText));
        assertEquals(3, w.progressBar.getProgress());
        assertEquals(0x59dd191d, color(w.rootLayout));

        // At 2000 m no camera is in range, so the greeting shows; accuracy 150 at the same place
        // turns it into the search text.
        at(2000, 5);
        assertEquals("Have a good ride!", text(w.topText));
        assertEquals(0x0d4caf50, color(w.rootLayout));
        at(2000, 150);
        assertEquals("Searching GPS…", text(w.topText));
        assertEquals(View.INVISIBLE, w.bottomText.getVisibility());
        assertEquals(0x33f4511e, color(w.rootLayout));

        // opening the widget settings closes the idle widget; changing its transparency shows
        // it again with the preview until the settings close
        shadowOf(main.get()).clickMenuItem(1);
        // Robolectric only records the intent the menu click sent, so the settings activity is
        // built from that intent.
        settings = Robolectric.buildActivity(
                PreferenceActivity.class, shadowOf(host.app).getNextStartedActivity()).setup();
        // Subscreen 4 holds widget_tp; opening it is what detaches the idle widget by the next
        // check.
        settings.get().openSubscreen(4);
        host.run(100);
        assertFalse(w.rootLayout.isAttachedToWindow());
        Preference transparency = ((PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentByTag("TAG_NESTED")).findPreference("widget_tp");
        // Calls the change listener directly with the int 30, as a user's change would reach it.
        transparency.getOnPreferenceChangeListener().onPreferenceChange(transparency, 30);
        host.run(100);
        at(389, 5);
        w = widget();
        assertEquals("Tap to open or close", text(w.topText));
        assertEquals("Drag to move", text(w.bottomText));
        assertEquals(0x8c4caf50, color(w.rootLayout));

        // dragged past the top left corner, then past the bottom right one: it stays on screen
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) w.rootLayout.getLayoutParams();
        float y = w.rootLayout.getHeight() - 1;
        touch(w, MotionEvent.ACTION_DOWN, 1, y);
        touch(w, MotionEvent.ACTION_MOVE, -5000, -5000);
        // Dragged far past the top-left, the window stops 10 px from both edges; the checks below
        // find the same margin at the bottom right.
        assertEquals(10, params.x);
        assertEquals(10, params.y);
        touch(w, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertEquals(w.getScreenWidth() - 10, params.x + w.rootLayout.getWidth());
        assertEquals(w.getScreenHeight() - 10, params.y + w.rootLayout.getHeight());

        // a long press closes it without also opening the app, and later fixes don't reach it
        shadowOf(host.app).clearNextStartedActivities();
        float x = w.topText.getLeft() + 1;
        y = w.topText.getTop() + 1;
        touch(w, MotionEvent.ACTION_DOWN, x, y);
        // A second outlasts the long-press timeout, so the up event ends a long press and not the
        // tap that opens the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(w, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("Widget closed"));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.run(100);
        assertFalse(w.rootLayout.isAttachedToWindow());
        at(300, 5);
        // Still 389: the closed service takes no more positions, though 300 m is in range.
        assertEquals(389, w.distance);
    }

    @Test
    public void autoWidgetShowsInTheBackgroundAndHidesInFront() throws Exception {
        AesPrefs.putBoolean("auto_widget", true);
        ActivityController<MainActivity> main = host.launch();
        // Pausing and stopping the main activity puts the app in the background, where auto_widget
        // shows the widget.
        main.pause().stop();
        at(389, 5);
        WidgetService w = widget();
        assertTrue(w.rootLayout.isAttachedToWindow());
        at(380, 5);
        assertEquals("Speed\ncamera\n380 m", text(w.topText));
        main.start().resume();
        host.run(1500);
        assertFalse(w.rootLayout.isAttachedToWindow());
    }

    // Shown within dist_pref (400), up to twice that only for types 9, 5 and 10; hidden when
    // passed or without a camera. Colours by widget_tp, clamped; the street cut to 20 characters,
    // "0" blanked, 0 shown as "--", distances from 100 m as ">100 m", speeds up to 2 km/h as 0.
    @Test
    public void visibilityColoursAndTextsFollowTheFix() throws Exception {
        // Built by Robolectric, not by the Host, so only onCreate runs and the rows are judged by
        // isWidgetShown.
        WidgetService w = Robolectric.buildService(WidgetService.class).create().get();
        // Rows are {ty, distance, direction, sp}: type 1 at 500 m is past 400; type 9 at 700 m is
        // within the doubled 800; direction 1 hides a near camera; row 3, in range with direction
        // 0, stays hidden with sp -1; type 10 at 799 m is one meter inside 800.
        int[][] fixes = {{1, 500, 0, 30}, {9, 700, 0, 30}, {9, 350, 1, 30}, {1, 350, 0, -1}, {10, 799, 0, 0}};
        boolean[] shown = {false, true, false, false, true};
        for (int i = 0; i < fixes.length; i++) {
            // Transparency 0 is stored before the last row, so its redraw gives the opaque
            // 0xffdd191d checked below.
            if (i == 4) {
                host.app.getSharedPreferences(".ld_config", Context.MODE_PRIVATE).edit().putInt("widget_tp", 0).commit();
            }
            // The street is over 20 characters and comes back cut with an ellipsis; user_speed 2
            // reads "0 km/h".
            LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent("pos_changed")
                    .putExtra("ty", fixes[i][0]).putExtra("distance", fixes[i][1])
                    .putExtra("direction", fixes[i][2]).putExtra("sp", fixes[i][3])
                    .putExtra("st", "Straße des 17. Juni 1953").putExtra("accuracy", 20)
                    .putExtra("user_speed", 2));
            redraw();
            assertEquals("fix " + i, shown[i], w.isWidgetShown);
        }
        assertEquals("Traffic jam\n799 m", text(w.topText));
        assertEquals("Max: -- km/h\nStraße des 17. Juni …", text(w.bottomText));
        assertEquals("20 m", text(w.rightText));
        assertEquals("0 km/h", text(w.leftText));
        assertEquals(0xffdd191d, color(w.rootLayout));
        w.widgetTransparency = 90;
        // Setting the field directly bypasses the preference; 90 gives a fully transparent green.
        w.updateGreenColors();
        assertEquals(0x004caf50, w.greenColor);
        w.accuracy = 100;
        // 100 itself already reads ">100 m", so the bound is inclusive.
        assertEquals(">100 m", w.getAccuracyText());
        assertEquals("Max: 30 km/h\n", w.buildMaxSpeedText(30, "0"));
    }
}
