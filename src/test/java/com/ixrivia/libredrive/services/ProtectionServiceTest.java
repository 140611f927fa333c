/*
 * Runs ProtectionService under Robolectric, either started through MainActivity by Host or built
 * directly on camera rows written into CameraDatabase and MobCamDatabase. Tests feed it positions
 * on a north–south line through a camera and read what it did from four places: the "pos_changed"
 * local broadcasts gathered in positions, speech recorded by the shadow TextToSpeech,
 * notifications by id, and vote counts fetched from the server. Preferences in the ".ld_config"
 * file and in AesPrefs steer the service, so tests set them before it is created. south turns a
 * distance into a latitude so each position lands on the intended whole metre.
 */
package com.ixrivia.libredrive.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.libredrive.Host;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.libredrive.database.CameraDatabase;
import com.ixrivia.libredrive.database.MobCamDatabase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ProtectionService: first download, warnings while driving, voice commands; and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionServiceTest {

    private static final double CAM_LAT = 52.503, CAM_LNG = 13.33; // camera 8 of the server's data

    private Host host;
    /**
     * Extras of every "pos_changed" broadcast in arrival order; tests read the last one for the
     * chosen camera's "id" and "distance", where id -1 means no camera in range.
     */
    private final List<Bundle> positions = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // Registered on the application context before any launch, so the broadcast for the very
        // first position is caught.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                positions.add(intent.getExtras());
            }
        }, new IntentFilter("pos_changed"));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Latitude d meters (whole, as the app truncates) south of lat; negative d is north. */
    static double south(double lat, int d) {
        // Adds half a metre away from the camera so that truncation lands exactly on d: for d =
        // 480 the offset is 480.5 m, about 0.004321° of latitude on a 6371 km sphere, truncated
        // back to 480; for d = -20 it is -20.5 m, and d = 0 gets no offset. Positive d is south,
        // so going from positive to negative d drives north past the camera.
        return lat - Math.toDegrees((d + Math.signum(d) * 0.5) / 6371000.0);
    }

    private void at(int d) {
        host.fix(south(CAM_LAT, d), CAM_LNG, 20, 5);
    }

    private List<String> spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The instance exists only once the service has created one; an empty list keeps last()
        // and the size checks valid before then.
        return tts == null ? new ArrayList<>() : shadowOf(tts).getSpokenTextList();
    }

    private String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private String status(int id) {
        Notification n = shadowOf((NotificationManager) host.app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getNotification(id);
        // Title and text are joined with " | " to match the expected strings; null when no
        // notification with that id is posted.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private SharedPreferences config() {
        return host.app.getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
    }

    /** The server's record of a camera, as its own download answers it. */
    private JSONObject serverCamera(int id) throws Exception {
        // Fetches the download list straight from the test server on host.server's port, bypassing
        // the app, so vote checks see the server's own state.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.server.port()
                + "/libredrive/initial_db_loader.php").openConnection();
        c.setRequestMethod("POST");
        try (InputStream in = c.getInputStream()) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) {
                    return all.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private boolean stored(int id) {
        try (Cursor c = new CameraDatabase(host.app).queryById(id)) {
            // True when at least one row has the id.
            return c.moveToFirst();
        }
    }

    private static Map<String, String> row(int id, double la, double lo, int ty, int co, int ne) {
        Map<String, String> m = new HashMap<>();
        // Every value is a string in the map form replaceAll takes; ve is always "0", sp "50" and
        // st "St " followed by the id.
        String[] v = {"" + id, "" + la, "" + lo, "0", "50", "" + ty, "" + co, "" + ne, "St " + id};
        String[] k = {"id", "la", "lo", "ve", "sp", "ty", "co", "ne", "st"};
        for (int i = 0; i < k.length; i++) {
            m.put(k[i], v[i]);
        }
        return m;
    }

    /** A ProtectionService on given camera rows, started as MainActivity starts it. */
    private ProtectionService service(List<Map<String, String>> statics, List<Map<String, String>> mobiles) {
        // Both tables are replaced before the service is built, so its first position sees only
        // these rows.
        new CameraDatabase(host.app).replaceAll(statics);
        new MobCamDatabase(host.app).replaceAll(mobiles);
        return Robolectric.buildService(ProtectionService.class).create().startCommand(0, 1).get();
    }

    private Bundle results(String phrase) {
        Bundle b = new Bundle();
        // Wraps one phrase as the recognition result list a SpeechRecognizer hands its listener.
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        return b;
    }

    private void recognizerInstalled() {
        // Granting RECORD_AUDIO and registering a service for the
        // "android.speech.RecognitionService" intent makes speech recognition appear available,
        // which passAndAnswer needs for a recognizer to be created after passing a camera.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.recognizer";
        info.serviceInfo.name = "Recognizer";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.speech.RecognitionService"), info);
    }

    // The first start fills camera.sqlite from the server, once.
    @Test
    public void firstStartDownloadsTheCamerasOnce() throws Exception {
        host.launch();
        // The launch downloads and stores camera 8; after the table is replaced by row 99, a
        // second start command with a new start id must not download again, which the 1.5 s run
        // and the still missing camera 8 show.
        assertTrue(stored(8));
        new CameraDatabase(host.app).replaceAll(Arrays.asList(row(99, 1, 1, 1, 0, 0)));
        host.services.get(ProtectionService.class.getName()).startCommand(0, 2);
        host.run(1500);
        assertFalse(stored(8));
    }

    // A bad answer to the first download keeps the old rows and tells the user.
    @Test
    public void badDownloadKeepsOldRowsAndTellsTheUser() throws Exception {
        // A local HttpServer on a free port answers the download path with a record that holds
        // only an id, and every other path with 404 and no body.
        HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", ex -> {
            byte[] body = "[{\"id\":1}]".getBytes(StandardCharsets.UTF_8);
            boolean db = ex.getRequestURI().getPath().endsWith("initial_db_loader.php");
            ex.sendResponseHeaders(db ? 200 : 404, db ? body.length : -1);
            ex.getResponseBody().write(db ? body : new byte[0]);
            ex.close();
        });
        bad.start();
        ActivityController<MainActivity> main = null;
        try {
            // The system property points the loader at this server, row 99 stands for the old
            // data, and is_init_db_avbl false makes the start treat the first download as not yet
            // done.
            System.setProperty(LoaderTaskUtils.SERVER_PROPERTY, "http://127.0.0.1:" + bad.getAddress().getPort());
            new CameraDatabase(host.app).replaceAll(Arrays.asList(row(99, 1, 1, 1, 0, 0)));
            config().edit().putBoolean("is_init_db_avbl", false).commit();
            main = Robolectric.buildActivity(MainActivity.class).setup();
            // Waits up to 10 s for the failure toast; row 99 survives the failed update.
            assertTrue(host.waitFor(() -> ShadowToast.showedToast("The database update failed"), 10000));
            assertTrue(stored(99));
        } finally {
            bad.stop(0);
            if (main != null) {
                main.destroy(); // its one-second timer would run on into the next tests
            }
        }
    }

    // Driving past camera 8 with the app open.
    @Test
    public void drivingPastACameraWarnsAndAsksAfterPassing() throws Exception {
        host.launch();
        // At 480 m, the first position in range, the service broadcasts camera 8 with its
        // distance, announces a new zone, puts street and limit in notification 9999 and, with
        // pocket mode unset, opens MainActivity with the camera id.
        at(480);
        Bundle p = positions.get(positions.size() - 1);
        assertEquals(8, p.getInt("id"));
        assertEquals(480, p.getInt("distance"));
        assertEquals("New danger zone ahead.", last(spoken()));
        assertEquals("Speed camera in 480 m | Limit: 50 km/h  -  Kurfürstendamm", status(9999));
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(8, opened.getIntExtra("id", 0));

        // Each band speaks its rounded distance, not the actual one: 390 m says 400, 190 says 200,
        // and 90 gives the near warning.
        at(390);
        assertEquals("Speed camera in 400 meters.", last(spoken()));
        at(190);
        assertEquals("Speed camera in 200 meters.", last(spoken()));
        at(90);
        assertEquals("Attention! Speed camera in 100 meters.", last(spoken()));
        // A fourth argument of 150 instead of 5 turns the status into "No GPS"; later positions
        // with 5 bring a normal status back.
        host.fix(south(CAM_LAT, 40), CAM_LNG, 20, 150);
        assertEquals("No GPS | Searching for satellites…", status(9999));
        // After the closest position at 10 m the distance grows to 20, 45 and 70 m; the third
        // reading without getting closer counts as passing, and the question is spoken exactly
        // once.
        at(10);
        at(-20);
        at(-45);
        int said = spoken().size();
        at(-70);
        assertEquals(said + 1, spoken().size());
        assertEquals("Was it there? Say yes or no.", last(spoken()));
        // At 2000 m north no camera is in range, so the broadcast id is -1 and the status wishes a
        // good ride; disabling the GPS provider turns the status into "No GPS" on the next
        // position.
        at(-2000);
        assertEquals(-1, positions.get(positions.size() - 1).getInt("id"));
        assertEquals("Have a good ride! | GPS active, no danger zone near", status(9999));
        shadowOf(host.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        at(-2100);
        assertEquals("Attention! | No GPS", status(9999));
    }

    /** Drives north past the camera at lat, lng and answers the question asked after passing it. */
    private void passAndAnswer(double lat, double lng, String answer) throws Exception {
        // The positions run from 480 m south to 70 m north as in the driving test; after the 300
        // ms run and one more position 95 m north, a SpeechRecognizer must exist and have been
        // started with ACTION_RECOGNIZE_SPEECH, and the answer is handed to it as results.
        for (int d : new int[]{480, 390, 190, 90, 10, -20, -45, -70}) {
            host.fix(south(lat, d), lng, 20, 5);
        }
        host.run(300);
        host.fix(south(lat, -95), lng, 20, 5);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotNull(recognizer);
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH,
                shadowOf(recognizer).getLastRecognizerIntent().getAction());
        shadowOf(recognizer).triggerOnResults(results(answer));
    }

    private boolean votes(int id, String key, int count) {
        // Any error reading the server counts as not yet, so waitFor keeps polling instead of
        // failing.
        try {
            return serverCamera(id).getInt(key) == count;
        } catch (Exception e) {
            return false;
        }
    }

    // After passing, the device listens, and "yes" confirms the camera on the server; after
    // Exit and a new start, "no" negates the camera just passed (camera 2), not the first one.
    @Test
    public void yesAndNoAfterPassingReachTheServer() throws Exception {
        recognizerInstalled();
        ActivityController<MainActivity> main = host.launch();
        passAndAnswer(CAM_LAT, CAM_LNG, "Yes");
        // "Yes" raises camera 8's co on the server to 16 and leaves its ne at 3.
        assertTrue(host.waitFor(() -> votes(8, "co", 16), 5000));
        assertEquals(3, serverCamera(8).getInt("ne"));

        // Menu item 4 is the Exit the test comment names; after a new launch, "No" after passing
        // camera 2 at 52.5146, 13.47 brings that camera's ne to 1 while camera 8's stays 3.
        shadowOf(main.get()).clickMenuItem(4);
        host.run(300);
        host.launch();
        passAndAnswer(52.5146, 13.47, "No");
        assertTrue(host.waitFor(() -> votes(2, "ne", 1), 5000));
        assertEquals(3, serverCamera(8).getInt("ne"));
    }

    // pickNearestRadar: a type 9/5/10 wins even if farther; otherwise the nearest; then static
    // against mobile, where a tie goes to the mobile camera; and the ranges after dist_pref 400.
    @Test
    public void theNearestCameraIsChosenWithPriorityTypesFirst() throws Exception {
        // Five places on longitude 8, 0.1° (about 11 km) apart, so each position sees only its own
        // group. At a, the type 9 camera 300 m south beats a type 1 at 100 m; at b, the type 1 at
        // 100 m beats others at 300 and 200 m; at c, mobile 1041 at 150 m beats static 41 at 200
        // m; at d, static 51 and mobile 1051 both lie 250 m away and the mobile wins; at e, the
        // type 5 at 1400 m is still chosen.
        double a = 50.0, b = 50.1, c = 50.2, d = 50.3, e = 50.4;
        service(Arrays.asList(row(21, south(a, -100), 8, 1, 0, 0), row(22, south(a, 300), 8, 9, 0, 0),
                row(31, south(b, -300), 8, 1, 0, 0), row(32, south(b, 100), 8, 1, 0, 0),
                row(33, south(b, -200), 8, 2, 0, 0), row(41, south(c, 200), 8, 1, 0, 0),
                row(51, south(d, 250), 8, 1, 0, 0), row(61, south(e, 1400), 8, 5, 0, 0)),
                Arrays.asList(row(1041, south(c, -150), 8, 8, 0, 0), row(1051, south(d, -250), 8, 8, 0, 0)));
        int[][] expected = {{22, 300}, {32, 100}, {1041, 150}, {1051, 250}, {61, 1400}};
        double[] at = {a, b, c, d, e};
        for (int i = 0; i < at.length; i++) {
            host.fix(at[i], 8, 20, 5);
            Bundle p = positions.get(positions.size() - 1);
            assertEquals(expected[i][0], p.getInt("id"));
            assertEquals(expected[i][1], p.getInt("distance"));
        }
        // a radar beyond dist_pref + 100 (500 m) is dropped
        new CameraDatabase(host.app).replaceAll(Arrays.asList(row(71, south(e, 700), 8, 1, 0, 0)));
        host.fix(e, 8, 20, 5);
        assertEquals(-1, positions.get(positions.size() - 1).getInt("id"));
    }

    // Band edges (far 301..399, mid 101..199, near 51..99 for dist_pref 400), the 45 s repeat
    // guard, passing after three fixes without getting closer, and pocket mode.
    @Test
    public void bandsFireInsideTheirEdgesOncePer45Seconds() throws Exception {
        // With pocket mode on, the warning goes to notification 39 and no activity is started.
        AesPrefs.putBoolean("pocket_mode", true);
        ProtectionService service = service(Arrays.asList(row(8, CAM_LAT, CAM_LNG, 1, 0, 0)), new ArrayList<>());
        // 400 m is the first position and only announces the zone; 400 itself lies above the far
        // band.
        at(400);
        assertEquals("New danger zone ahead.", last(spoken()));
        assertEquals("Warning | Look out, danger zone ahead", status(39));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // Expected speech per position, null for silence: 399 opens the far band, 301 is inside it
        // but within 45 s, 200 is above the middle band, 199 opens it, 100 lies between the middle
        // and near bands, 99 opens the near band and 98 repeats within 45 s.
        int[] fixes = {399, 301, 200, 199, 100, 99, 98};
        String[] heard = {"Speed camera in 400 meters.", null, null, "Speed camera in 200 meters.", null,
                "Attention! Speed camera in 100 meters.", null};
        for (int i = 0; i < fixes.length; i++) {
            int before = spoken().size();
            at(fixes[i]);
            assertEquals("at " + fixes[i], heard[i], spoken().size() > before ? last(spoken()) : null);
        }
        // 46 s later the near band fires again at its lower edge, and not below it
        long lastNearWarning = ReflectionHelpers.getField(service, "lastNearWarning");
        // Moving lastNearWarning back 46 s clears the 45 s guard, so 51, the near band's lower
        // edge, speaks again; with it set to 1 the guard is long over, yet 50 stays silent because
        // it lies below the band.
        ReflectionHelpers.setField(service, "lastNearWarning", lastNearWarning - 46000);
        at(51);
        assertEquals("Attention! Speed camera in 100 meters.", last(spoken()));
        ReflectionHelpers.setField(service, "lastNearWarning", 1L);
        int before = spoken().size();
        at(50);
        // 10 m is the closest point; 20, 30 and 40 m are three readings without getting closer,
        // and the question comes only on the third.
        at(10);
        at(20);
        at(30);
        assertEquals(before, spoken().size());
        at(40);
        assertEquals("Was it there? Say yes or no.", last(spoken()));
        assertEquals(before + 1, spoken().size());
    }

    // With speech off at creation, a new camera still gets its warning notification.
    @Test
    public void speechOffStillWarns() throws Exception {
        AesPrefs.putBoolean("pocket_mode", true);
        // Speech is off before the service is created, yet notification 39 is still posted for the
        // new camera.
        config().edit().putBoolean("tts", false).commit();
        service(Arrays.asList(row(8, CAM_LAT, CAM_LNG, 1, 0, 0)), new ArrayList<>());
        at(400);
        assertEquals("Warning | Look out, danger zone ahead", status(39));
    }

    // dist_pref 1200: far band says 1200 m, the middle one 400 m (not 600), radars kept to 1300 m.
    @Test
    public void distPref1200WarnsAt1200And400() throws Exception {
        // Set before the service is created, which reads dist_pref as the string "1200".
        config().edit().putString("dist_pref", "1200").commit();
        service(Arrays.asList(row(8, CAM_LAT, CAM_LNG, 1, 0, 0), row(9, 51.0, CAM_LNG, 1, 0, 0)),
                new ArrayList<>());
        // The first position lies 300 m south of camera 9 at latitude 51.0, the second at 51.5 is
        // tens of kilometres from both cameras, and only then is camera 8 approached.
        host.fix(south(51.0, 300), CAM_LNG, 20, 5);
        host.fix(51.5, CAM_LNG, 20, 5);
        // At 1150 m the type 1 camera 8 is kept, being inside 1200 + 100 = 1300 m, and the far
        // band announces 1200 m; at 399 m the middle band says 400 m.
        at(1150);
        assertEquals(8, positions.get(positions.size() - 1).getInt("id"));
        assertEquals("Speed camera in 1200 meters.", last(spoken()));
        at(399);
        assertEquals("Speed camera in 400 meters.", last(spoken()));
    }

    // Voice command matching: first match only, case ignored; and what each answer does.
    @Test
    public void voiceCommandsAreMatchedAndHandled() throws Exception {
        Context c = host.app;
        // Matching ignores case ("YES"), takes both "Not There" and "None" as no and "be quiet" as
        // finish, looks only at the first result ("maybe" before "yes" is not yes), and needs the
        // whole phrase, so "yes please" is unknown.
        assertTrue(WidgetState.isYesCommand(c, Arrays.asList("YES")));
        assertTrue(WidgetState.isNoCommand(c, Arrays.asList("Not There")));
        assertTrue(WidgetState.isNoCommand(c, Arrays.asList("None")));
        assertTrue(WidgetState.isFinishCommand(c, Arrays.asList("be quiet")));
        assertFalse(WidgetState.isYesCommand(c, Arrays.asList("maybe", "yes")));
        assertTrue(WidgetState.isUnknownCommand(c, Arrays.asList("yes please")));

        // Camera 8 starts with co 15 and ne 3, so one negation should leave ne at 4 on the server.
        ProtectionService service = service(Arrays.asList(row(8, CAM_LAT, CAM_LNG, 1, 15, 3)), new ArrayList<>());
        at(300);
        // An unknown answer makes the service offer to turn voice commands off; "nope" then counts
        // as no, negating camera 8 on the server and showing the "'No' understood" toast.
        service.onResults(results("hmm"));
        assertEquals("I did not understand. Shall I turn voice commands off?", last(spoken()));
        service.onResults(results("nope"));
        assertTrue(host.waitFor(() -> {
            try {
                return serverCamera(8).getInt("ne") == 4;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        assertTrue(ShadowToast.showedToast("'No' understood"));
        // A new unknown answer repeats the offer and keeps voice_cmd true; a second unknown right
        // after the offer turns voice commands off and writes voice_cmd false.
        service.onResults(results("hmm"));
        assertEquals("I did not understand. Shall I turn voice commands off?", last(spoken()));
        assertTrue(config().getBoolean("voice_cmd", true));
        service.onResults(results("hmm"));
        assertEquals("Voice commands are turned off.", last(spoken()));
        assertFalse(config().getBoolean("voice_cmd", true));

        // With voice commands back on, the finish command "Stop" also writes voice_cmd false.
        config().edit().putBoolean("voice_cmd", true).commit();
        service.onResults(results("Stop"));
        assertFalse(config().getBoolean("voice_cmd", true));
    }
}
