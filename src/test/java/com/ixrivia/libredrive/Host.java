// The host's part for the start and the tests: what a device and its store would give the app.
package com.ixrivia.libredrive;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.android.vending.billing.StandInBillingService;
import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.server.CameraServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The camera server stand-in on loopback (libredrive.server points the app at it), the location
 * permission, the store's billing service bound to its intent, GPS on, a speech engine with the
 * device's language, and the services the app starts and stops, reported as running.
 */
public final class Host {

    /**
     * Robolectric's application for the current test. Every shadow set up below belongs to it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The local camera server, listening until stop is called.
     */
    public final CameraServer server;
    /**
     * Controllers of the services the app started, keyed by class name. run fills and prunes the
     * map, and stop destroys what remains.
     */
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    public final LocationManager locationManager;
    /**
     * Every screen launch built, so stop can close those still open.
     */
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    public Host() throws Exception {
        // Port 0 lets the system choose a free port, read back through port(). The camera rows
        // come from cameras.txt.
        server = CameraServer.start(0, "stubs/server/cameras.txt");
        // Set in the constructor, so the address is in place before any screen is launched.
        System.setProperty(LoaderTaskUtils.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
        // Granted before any activity is built, so the permission is already held when the app
        // first checks it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The intent must carry the same action and package the app binds with. Robolectric
        // matches bind intents by equality and otherwise hands back no binder.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()),
                Robolectric.setupService(StandInBillingService.class).onBind(bind));
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled. Methods that need it off switch it through locationManager.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Without this, the text-to-speech shadow reports the device's language as unavailable.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
    }

    /** MainActivity from the launcher intent, after the first start's download of the static cameras. */
    public ActivityController<MainActivity> launch() throws Exception {
        // setup takes the activity through create, start and resume to a visible screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        launched.add(controller);
        // The result of waitFor is not checked: after 30 s, launch goes on whether or not
        // is_init_db_avbl became true.
        waitFor(() -> app.getSharedPreferences(".ld_config", Context.MODE_PRIVATE)
                .getBoolean("is_init_db_avbl", false), 30000);
        run(500);
        return controller;
    }

    /** A GPS fix given to LocationManager, as the device would. */
    public void fix(double lat, double lng, float speed, float accuracy) {
        // Stamped with the current wall and elapsed times, so the position reads as fresh.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setSpeed(speed);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        // Idling runs the callbacks that simulateLocation posted, so listeners have seen the
        // position when fix returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for about ms of real time; starts the services the app starts. */
    @SuppressWarnings("unchecked")
    public void run(long ms) throws Exception {
        // Each pass advances the looper clock by 50 ms and then sleeps 50 ms of real time, so
        // background threads such as HTTP loaders also get time. run(1000) makes at most 20
        // passes, so the looper moves at most 1000 ms, and less when passes take longer.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (intent.getComponent() == null) {
                    continue; // a bound service such as the store's, which the host serves itself
                }
                String name = intent.getComponent().getClassName();
                // A service is created only on its first start. Later starts reuse the controller,
                // so onCreate runs once, as on a device.
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(name), intent).create());
                }
                // Every start is delivered with flags 0 and start id 1.
                services.get(name).startCommand(0, 1);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
                // A stop for a service never started, or already removed, finds nothing and is
                // ignored.
                ServiceController<? extends Service> stopped = intent.getComponent() == null ? null
                        : services.remove(intent.getComponent().getClassName());
                if (stopped != null) {
                    stopped.destroy();
                }
            }
            // Removes services that called stopSelf. destroy returns its controller, never null,
            // so the second condition only performs the destroy inside the predicate.
            services.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf()
                    && service.destroy() != null);
            // The device reports the services that run, as ActivityManager.getRunningServices.
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : services.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, name);
                running.add(info);
            }
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            Thread.sleep(50);
        }
    }

    /** Runs the looper until the condition holds; false if it did not within ms. */
    public boolean waitFor(BooleanSupplier condition, long ms) throws Exception {
        // The condition is checked before each 100 ms step, and once more after the deadline.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(100);
        }
        return condition.getAsBoolean();
    }

    public void stop() {
        // The screens still open are closed, so their one-second timers end with the test.
        for (ActivityController<MainActivity> screen : launched) {
            // Skips screens a method already destroyed itself, such as the one drive ends.
            if (!screen.get().isDestroyed()) {
                screen.destroy();
            }
        }
        // Services that still run are destroyed before the server goes down.
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        server.stop();
    }
}
