/*
 * Runs a background Android service that turns location fixes into radar warnings. Fused location
 * fixes arrive in onLocationChanged, which picks the nearest entry from the stationary database
 * (CameraDatabase) and the mobile cache (MobCamDatabase). It then broadcasts "pos_changed" with
 * the radar and user data, tracks whether the driver is approaching or has passed the radar, and
 * speaks or plays warnings in three distance bands. After that it refreshes the ongoing
 * notification 9999 and may start speech recognition for yes/no feedback. The lifecycle runs in
 * order: onCreate builds preferences, tracking state, the API client and TTS; onStartCommand
 * connects the client and opens the databases; onConnected requests updates; onDestroy tears all
 * of it down. The approach-tracking fields, the warning timestamps and currentRadar carry state
 * from one fix to the next.
 */
package com.ixrivia.libredrive.services;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.system.NotificationUtils;
import com.ixrivia.andbasx.system.SystemUtils;
import com.ixrivia.jbasx.math.CalculationUtils;
import com.ixrivia.jbasx.math.ConvertUtils;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.libredrive.activities.NotificationActivity;
import com.ixrivia.libredrive.database.CameraDatabase;
import com.ixrivia.libredrive.database.MobCamDatabase;
import com.ixrivia.libredrive.utils.SpeechUtils;
import com.ixrivia.libredrive.utils.GroupState;
import com.ixrivia.libredrive.utils.RadarDefaults;
import com.ixrivia.libredrive.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One instance serves as the speech, TTS-init, connection and location listener, so every callback
 * below runs against the same tracking fields.
 */
public class ProtectionService extends Service implements RecognitionListener,
        TextToSpeech.OnInitListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Static, so it outlives a single instance. It is created lazily in onLocationChanged and
     * destroyed and nulled in onDestroy.
     */
    private static SpeechRecognizer speechRecognizer;
    /**
     * Null means the stationary lookup is skipped and only the mobile cache is searched. It is
     * opened in onStartCommand, or on a fix once "is_init_db_avbl" is true.
     */
    CameraDatabase radarDb;
    /**
     * Replaced on connect and whenever the charging state flips. Its interval, exactly 1000 or
     * 5000, is what onLocationChanged compares to detect that flip.
     */
    private LocationRequest locationRequest = new LocationRequest();
    private GoogleApiClient apiClient;
    private SharedPreferences prefs;
    private Location lastLocation;
    /**
     * findNearestRadar reads this without a null check. It is assigned in onStartCommand, the same
     * method that starts the connection that leads to location updates.
     */
    private static MobCamDatabase cacheDb;
    private TextToSpeech tts;
    /**
     * RadarDefaults.NO_RADAR serves as a sentinel and is compared by reference throughout, so a
     * new equal object would not count as "no radar".
     */
    private WidgetState currentRadar = RadarDefaults.NO_RADAR;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * minDistance is the smallest distance seen while approaching, and currentDistance is the
     * latest one. Both are in whole meters.
     */
    private int minDistance = 0;
    private int currentDistance = 0;
    /**
     * 0 means approaching and 1 means the radar has been passed. It is sent in the broadcast and
     * gates warnings and the ongoing notification text.
     */
    private int direction = 0;
    /**
     * Holds the id of the last radar announced as new. -2 matches no real id, so the first radar
     * after a reset can always be announced.
     */
    private int lastRadarId = -2;
    /**
     * Counts consecutive fixes that did not bring the driver closer. Reaching 3 flips direction to
     * 1.
     */
    private int notCloserCount = 0;
    /**
     * Set when the near warning fires and cleared when passing is detected, which triggers the
     * "radar seen" message and notification state 11.
     */
    private boolean radarPending = false;
    /**
     * Package-visible. This file only reads and clears it, so listening starts only after
     * something else sets it.
     */
    boolean recognizeRequested = false;
    /**
     * True after the user has been asked whether to disable voice commands. onResults then treats
     * the next answer as a reply to that question.
     */
    private boolean voiceAskPending = false;
    /**
     * When true, the next fix with a radar seeds minDistance from its distance.
     */
    private boolean firstFix = true;
    /**
     * Once set by onDestroy, a late fix clears notification 9999 instead of reposting it.
     */
    private boolean stopped = false;
    private boolean playServicesAvailable = false;
    private boolean ttsEnabled = true;
    private boolean voiceCmdEnabled = true;
    /**
     * Millisecond timestamps from System.currentTimeMillis. 0 means the event never happened,
     * which lifts the matching cooldown.
     */
    private long lastRadarAnnounce = 0L, lastFarWarning = 0L, lastMidWarning = 0L,
            lastNearWarning = 0L, newRadarDate = 0L;

    /**
     * Reused by every speak call. Only the utterance id key is overwritten each time.
     */
    private HashMap utteranceParams = new HashMap();

    /**
     * Defaults until the first approaching fix reads "dist_pref". With 800, tunnelMaxDistance is
     * 800 << 2 = 3200 m and radarMaxDistance is 900 m. The filters in onLocationChanged use the
     * values computed on an earlier fix, so these defaults govern until then.
     */
    private int warnDistanceFar = 800, warnDistanceMid = 400, warnDistanceNear = 100,
            tunnelMaxDistance = warnDistanceFar << 2, radarMaxDistance = warnDistanceFar + 100;

    /**
     * The library result is truncated toward zero, so 149.9 m becomes 149.
     */
    private static int distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        return (int) CalculationUtils.distanceBetween2GeoPositionsInMeters(lat1, lng1, lat2, lng2);
    }

    /**
     * Reads the coordinates that onLocationChanged stores on every fix. Before the first fix it
     * falls back to RadarDefaults.DEFAULT_POSITION.
     */
    public static LatLng lastKnownPosition() {
        return new LatLng(AesPrefs.getDouble("last_lat", RadarDefaults.DEFAULT_POSITION.latitude), AesPrefs.getDouble("last_lng", RadarDefaults.DEFAULT_POSITION.longitude));
    }

    private WidgetState findNearestRadar(double lat, double lng) {
        // The query covers 1500 m, and rows are then kept only if they lie strictly inside the
        // bounds from Utils.getBounds. Columns 1 and 2 hold latitude and longitude and are read back as float.
        double[] bounds = Utils.getBounds(lat, lng, 1500);
        // Collects every row that passes the bounds check. best keeps the last such row, which is
        // the answer when exactly one matches.
        ArrayList<WidgetState> candidates = new ArrayList<>();
        Cursor cursor = cacheDb.queryArea(lat, lng, 1500);
        WidgetState best = RadarDefaults.NO_RADAR;
        // moveToFirst is false on an empty cursor, so no row is read. The loop then advances once
        // per counted row.
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                double latDb = cursor.getFloat(1);
                double lngDb = cursor.getFloat(2);
                if (latDb < bounds[2] && latDb > bounds[0] && lngDb < bounds[3] && lngDb > bounds[1]) {
                    best = Utils.readWidgetState(getApplicationContext(), cursor);
                    candidates.add(best);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        // No match returns NO_RADAR, one match returns that row, and two or more defer to
        // pickNearestRadar.
        return (candidates.size() > 1) ? pickNearestRadar(candidates, lat, lng) : best;
    }

    /**
     * Scans in list order. The first entry of type 9, 5 or 10 wins at once even if another is
     * closer. Otherwise the closest entry under 10000 m wins, and a tie keeps the earlier one. For
     * example, type 1 at 300 m followed by type 5 at 900 m returns the type 5.
     */
    private WidgetState pickNearestRadar(List list, double lat, double lng) {
        int bestDistance = 10000;
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            // these types are returned at once, regardless of distance
            boolean isPriorityType = ((WidgetState) list.get(i)).getType() == 9
                    || ((WidgetState) list.get(i)).getType() == 5
                    || ((WidgetState) list.get(i)).getType() == 10;
            if (isPriorityType) {
                return (WidgetState) list.get(i);
            }
            int dist = distanceMeters(((WidgetState) list.get(i)).getLatitude(),
                    ((WidgetState) list.get(i)).getLongitude(), lat, lng);
            if (dist < bestDistance) {
                bestDistance = dist;
                index = i;
            }
        }
        return (WidgetState) list.get(index);
    }

    /**
     * With "std_sounds" equal to 0 the text is spoken first. Then a custom tone from "audio_path"
     * is played, or, when the path contains "NONE" (also the default), the text is spoken. The
     * mode (1 far, 2 mid, 3 near) goes to speakWarningText and to TrackCompletionListener.
     */
    private void playWarning(int mode) {
        if (prefs.getInt("std_sounds", 0) == 0) {
            speakWarningText(mode);
        }
        try {
            // This is the same ".ld_config" file that prefs points to.
            SharedPreferences config = getApplicationContext().getSharedPreferences(".ld_config", MODE_PRIVATE);
            String audioName = config.getString("audio_path", "NONE");
            boolean useStandardSound = audioName.contains("NONE");
            if (!useStandardSound) {
                Uri audioSource = Uri.parse(audioName);
                MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), audioSource);
                mediaPlayer.setOnCompletionListener(new TrackCompletionListener(this, mode));
                mediaPlayer.start();
            } else {
                speakWarningText(mode);
            }
        } catch (Exception e) {
            // A tone that can't be played (MediaPlayer.create gives null) is replaced by the text.
            new StringBuilder("Tone-Error: ").append(e);
            speakWarningText(mode);
        }
    }

    /**
     * In pocket mode only a warning notification with id 39 is posted. Otherwise, when
     * Utils.isServiceRunning returns false for WidgetService, MainActivity opens with the same radar keys as "pos_changed".
     */
    private void showWarningNotification(int state, int speedLimit) {
        // The pocket-mode notification does not use its state or speedLimit arguments. Those only
        // matter on the MainActivity path.
        if (AesPrefs.getBoolean("pocket_mode", false)) {
            new NotificationUtils.Builder(this, MainActivity.class, 39)
                    .autoCancel(true)
                    .dismissable(true)
                    .icon(R.drawable.notification_small)
                    .ledColor(NotificationUtils.LedColor.Red)
                    .ledBrightness(100)
                    .ledDuration(100, 100)
                    .title(getString(R.string.WARNING))
                    .message(getString(R.string.LOOK_OUT))
                    .sound(false)
                    .setOnlyOnce(true)
                    .vibration(true)
                    .fire();
        } else if (!Utils.isServiceRunning(WidgetService.class, getApplicationContext())) {
            Intent intent = new Intent(this, MainActivity.class);

            Bundle bundle = new Bundle();
            // "which" is 0 for approach warnings and 11 when the radar has just been passed, going
            // by the callers in onLocationChanged.
            bundle.putInt("which", state);
            bundle.putInt("limit", speedLimit);
            bundle.putInt("id", currentRadar.getId());
            bundle.putDouble("la", currentRadar.getLatitude());
            bundle.putDouble("lo", currentRadar.getLongitude());
            bundle.putInt("ve", currentRadar.getSpeed());
            bundle.putInt("sp", currentRadar.getSpeedLimit());
            bundle.putInt("ty", currentRadar.getType());
            bundle.putInt("co", currentRadar.getConfirmations());
            bundle.putInt("ne", currentRadar.getNegations());
            bundle.putString("st", currentRadar.getStreet());
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from an application
            // context rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_NEW_TASK);

            getApplication().startActivity(intent);
        }
    }

    /**
     * Cancels the ongoing status notification 9999 posted by onLocationChanged. It is static so
     * code holding only an Application can clear it.
     */
    public static void clearNotification(Application app) {
        NotificationManager notificationManager = (NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(9999);
    }

    /**
     * QUEUE_FLUSH drops whatever is being spoken or queued. The utteranceId lets
     * ProtectionSpeechListener tell the messages apart. Without an engine, as when TTS was off at
     * creation, nothing is spoken.
     */
    private void speak(String utteranceId, String textToSpeak) {
        utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        if (tts != null) {
            tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, utteranceParams);
        }
    }

    /**
     * Announces the change and persists "voice_cmd" as false. Because loadPreferences rereads that
     * key after every fix, the setting stays off.
     */
    private void disableVoiceRecognition() {
        Utils.showLongToast(getApplicationContext(), R.string.to_voice_recognizer_disabled);
        speak("usecase_two", getString(R.string.tts_will_be_disabled));
        voiceCmdEnabled = false;
        prefs.edit().putBoolean("voice_cmd", false).apply();
    }

    /**
     * Maps the radar type to a phrase; types 4, 12 and any unlisted type use the unknown text. The
     * mode picks the band, and the distance spoken is the configured threshold, not the measured
     * one. For example, with dist_pref "400" and mode 2 it says "… in 200 meters". Other modes, or
     * TTS switched off, say nothing.
     */
    final void speakWarningText(int mode) {
        String standardTextMessage;
        Context context = getApplicationContext();
        switch (currentRadar.getType()) {
            case 1:
                standardTextMessage = context.getString(R.string.tts_dz_radar);
                break;
            case 2:
                standardTextMessage = context.getString(R.string.tts_dz_radar_comb);
                break;
            case 3:
                standardTextMessage = context.getString(R.string.tts_dz_traffic_light);
                break;
            case 5:
                standardTextMessage = context.getString(R.string.tts_dz_radar_tunnel_unset);
                break;
            case 6:
                standardTextMessage = context.getString(R.string.tts_dz_radar_line);
                break;
            case 8:
                standardTextMessage = context.getString(R.string.tts_dz_radar_mobile);
                break;
            case 9:
                standardTextMessage = context.getString(R.string.tts_dz_critical);
                break;
            case 10:
                standardTextMessage = context.getString(R.string.tts_dz_traffic_jam);
                break;
            case 11:
                standardTextMessage = context.getString(R.string.tts_dz_fog);
                break;
            case 12:
                standardTextMessage = context.getString(R.string.tts_dz_unknown);
                break;
            default:
                standardTextMessage = context.getString(R.string.tts_dz_unknown);
                break;
        }
        String meters = getString(R.string.tts_meters);
        String in = getString(R.string.in);
        switch (mode) {
            case 1:
                if (ttsEnabled) {
                    speak("warn_one",
                            standardTextMessage + " " + in + " " + warnDistanceFar + " " + meters + ".");
                }
                break;
            case 2:
                if (ttsEnabled) {
                    speak("warn_two", standardTextMessage + " " +
                            in + " " + warnDistanceMid + " " + meters + ".");
                }
                break;
            case 3:
                if (ttsEnabled) {
                    speak("warn_three", getString(R.string.tts_alert)
                            + " " + standardTextMessage + " " + in + " " + warnDistanceNear + " " + meters + ".");
                }
                break;
        }

    }

    /**
     * Cancels only the warning notification 39. The ongoing notification 9999 stays.
     */
    private void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService
                (Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(39);
    }

    /**
     * lastRadarId -2 marks that nothing has been announced yet, so a radar can be announced again
     * after tracking resets. notCloserCount starts again at 0; lastFarWarning to lastNearWarning
     * and radarPending are kept.
     */
    private void resetTracking() {
        lastRadarId = -2;
        notCloserCount = 0;
        firstFix = true;
        currentDistance = 0;
        minDistance = 0;
        direction = 0;
    }

    /**
     * Called again after every fix, so changes to "voice_cmd" and "tts" take effect without a
     * restart. "tts" does not create an engine that was never built, though.
     */
    private void loadPreferences() {
        prefs = getSharedPreferences(".ld_config", Context.MODE_PRIVATE);

        voiceCmdEnabled = prefs.getBoolean("voice_cmd", true);
        ttsEnabled = prefs.getBoolean("tts", true);
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    /**
     * Polls every 1 s while charging and every 5 s otherwise. A fastest interval of 0 accepts
     * fixes as soon as any provider has them. Without the fine-location permission on API 23 and
     * up, no updates are requested and nothing is reported.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            locationRequest = new LocationRequest();
            locationRequest.setInterval(SystemUtils.isCharging(this) ? 1000 : 5000);
            locationRequest.setFastestInterval(0);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Below API 23, permissions are granted at install.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                        locationRequest, this);
            }
        } catch (Exception ex) {
            new StringBuilder("onConnected ").append(ex.getMessage());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i("ProtectionService", "GoogleApiClient connection has failed");
        if (connectionResult.hasResolution()) {
            try {
                // A service has no activity to start the resolution for a result, so its intent
                // is sent as it is.
                connectionResult.getResolution().send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            Utils.showToast(getApplicationContext(), R.string.to_impossible_to_connect);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("ProtectionService", "GoogleApiClient connection has been suspend");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            prefs = getSharedPreferences(".ld_config", MODE_PRIVATE);
            loadPreferences();

            resetTracking();

            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (ttsEnabled) {
            tts = new TextToSpeech(getApplicationContext(), this);
            tts.setSpeechRate(1.3f);
            tts.setOnUtteranceProgressListener(new ProtectionSpeechListener(this));
        }

    }

    @Override
    public void onDestroy() {
        stopped = true;
        cancelNotification();
        try {
            clearNotification(getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocationServices.FusedLocationApi
                    .removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        } catch (Exception e) {
            try {
                new StringBuilder("Stopping location updates failed: ")
                        .append(e.getMessage());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            apiClient.disconnect();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            if (radarDb != null) {
                radarDb.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cacheDb != null) {
                cacheDb.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Utils.isServiceRunning(WidgetService.class, getApplicationContext())) {
            Intent intent = new Intent(getBaseContext(), WidgetService.class);
            try {
                stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Locale locale = getResources().getConfiguration().locale;
            int result = tts.setLanguage(locale);
            if (result == TextToSpeech.LANG_MISSING_DATA || result
                    == TextToSpeech.LANG_NOT_SUPPORTED) {
                Utils.showLongToast(getApplicationContext(), R.string.to_language_not_available);
            }
        } else {
            Utils.showLongToast(getApplicationContext(), R.string.to_tts_unavailable);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Opens the stationary database lazily once the initial download is flagged as available.
        if (radarDb == null && prefs.getBoolean("is_init_db_avbl", false)) {
            radarDb = new CameraDatabase(getApplicationContext());
        }

        // Checked on every fix and sent as "is_connected".
        playServicesAvailable = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;

        // Converts m/s to km/h, truncated; 13.9 m/s becomes 50 km/h.
        int velocity = (int) ConvertUtils.meterPerSecondToKmh(location.getSpeed());

        int accuracy = (int) location.getAccuracy();

        // Stored for lastKnownPosition.
        AesPrefs.putDouble("last_lat", location.getLatitude());
        AesPrefs.putDouble("last_lng", location.getLongitude());

        if (lastLocation != location) {
            lastLocation = location;
        }

        double dLat = location.getLatitude();
        double dLng = location.getLongitude();
        try {
            WidgetState foundStaticRadar;
            if (radarDb == null) {
                foundStaticRadar = RadarDefaults.NO_RADAR;
            } else {
                // Uses the same 1500 m query, strict bounds check and selection as
                // findNearestRadar, applied to the stationary database.
                Cursor cursor = radarDb.queryArea(dLat, dLng, 1500);
                double[] bound = Utils.getBounds(dLat, dLng, 1500);
                List<WidgetState> list = new ArrayList<>();
                foundStaticRadar = RadarDefaults.NO_RADAR;
                if (cursor.moveToFirst()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        double latDb = cursor.getFloat(1);
                        double lngDb = cursor.getFloat(2);
                        if (latDb < bound[2] && latDb > bound[0] && lngDb < bound[3] && lngDb > bound[1]) {
                            foundStaticRadar = Utils.readWidgetState(getApplicationContext(), cursor);
                            list.add(foundStaticRadar);
                        }
                        cursor.moveToNext();
                    }
                }
                cursor.close();
                foundStaticRadar = (list.size() > 1) ? pickNearestRadar(list, dLat, dLng)
                        : foundStaticRadar;
            }
            WidgetState foundMobileRadar = findNearestRadar(dLat, dLng);

            // When both candidates exist, the nearer one wins; on equal distance the mobile one
            // wins because the test is strict. When only the static candidate exists, it is kept
            // as is.
            if (foundStaticRadar == null || foundMobileRadar == null) {
                if (foundStaticRadar == null) {
                    foundStaticRadar = (foundMobileRadar != null) ? foundMobileRadar
                            : RadarDefaults.NO_RADAR;
                }
            } else {
                int distanceStatic = distanceMeters(dLat, dLng,
                        foundStaticRadar.getLatitude(), foundStaticRadar.getLongitude());
                int distanceMobile = distanceMeters(dLat, dLng,
                        foundMobileRadar.getLatitude(), foundMobileRadar.getLongitude());
                foundStaticRadar = distanceStatic < distanceMobile ? foundStaticRadar :
                        foundMobileRadar;
            }
            currentRadar = foundStaticRadar;

            // Tunnel and jam types (5, 10) are kept up to tunnelMaxDistance. The listed warning
            // types are kept up to radarMaxDistance. A type in neither list is not cut by distance
            // here.
            boolean isTunn = currentRadar.getType() == 10 || currentRadar.getType() == 5;
            currentRadar = (isTunn && distanceMeters(dLat, dLng,
                    currentRadar.getLatitude(), currentRadar.getLongitude()) > tunnelMaxDistance) ?
                    RadarDefaults.NO_RADAR : currentRadar;

            boolean isFlash = currentRadar.getType() == 1 || currentRadar.getType() == 12
                    || currentRadar.getType() == 11 || currentRadar.getType() == 2
                    || currentRadar.getType() == 8 || currentRadar.getType() == 6
                    || currentRadar.getType() == 3 || currentRadar.getType() == 4
                    || currentRadar.getType() == 9;
            currentRadar = (isFlash && distanceMeters(dLat, dLng, currentRadar.getLatitude(),
                    currentRadar.getLongitude()) > radarMaxDistance) ? RadarDefaults.NO_RADAR
                    : currentRadar;

            WidgetState radar = currentRadar;

            // These defaults describe "no radar": id -1, distance -1 and street "Not found". They
            // are overwritten only when a radar survives the filters.
            Bundle bundle = new Bundle();
            bundle.putInt("id", -1);
            bundle.putDouble("la", 0.0d);
            bundle.putDouble("lo", 0.0d);
            bundle.putInt("ve", -1);
            bundle.putInt("sp", -1);
            bundle.putInt("ty", -1);
            bundle.putInt("co", -1);
            bundle.putInt("ne", -1);
            bundle.putString("st", "Not found");
            bundle.putInt("distance", -1);
            bundle.putDouble("userLatitude", dLat);
            bundle.putDouble("userLongitude", dLng);
            bundle.putInt("accuracy", accuracy);
            bundle.putInt("user_speed", velocity);
            bundle.putBoolean("is_connected", playServicesAvailable);
            if (radar != RadarDefaults.NO_RADAR) {
                bundle.putInt("id", radar.getId());
                bundle.putDouble("la", radar.getLatitude());
                bundle.putDouble("lo", radar.getLongitude());
                bundle.putInt("ve", radar.getSpeed());
                bundle.putInt("sp", radar.getSpeedLimit());
                bundle.putInt("ty", radar.getType());
                bundle.putInt("co", radar.getConfirmations());
                bundle.putInt("ne", radar.getNegations());
                bundle.putString("st", radar.getStreet());
                bundle.putInt("distance", distanceMeters(radar.getLatitude(),
                        radar.getLongitude(), dLat, dLng));
            }
            // direction is still the value from the previous fix, because tracking updates it
            // further down.
            bundle.putInt("direction", direction);
            // LocalBroadcastManager delivers only within this app's process.
            Intent posChangedIntent = new Intent("pos_changed");
            posChangedIntent.putExtras(bundle);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(posChangedIntent);
            if (currentRadar != RadarDefaults.NO_RADAR) {
                int distance = distanceMeters(currentRadar.getLatitude(), currentRadar.getLongitude(),
                        dLat, dLng);
                int speedLimit = currentRadar.getSpeedLimit();
                // Seeding minDistance with the same distance makes the first fix fall into the
                // non-closer branch, so counting starts at 1. For example, 600, 580, 580, 585, 590
                // m gives 1, 0, 1, 2, 3, which means passed.
                if (firstFix) {
                    firstFix = false;

                    currentDistance = distance;
                    minDistance = distance;
                }

                currentDistance = distance;

                // three fixes in a row without getting closer mean the radar has been passed
                if (currentDistance < minDistance) {
                    minDistance = currentDistance;

                    notCloserCount = 0;
                    direction = 0;
                } else {
                    notCloserCount++;
                    // Any closer fix resets notCloserCount. The third non-closer fix in a row marks
                    // the radar as passed, which takes about 3 s while charging and about 15 s
                    // otherwise.
                    if (notCloserCount == 3) {
                        direction = 1;

                        notCloserCount = 0;

                        minDistance = currentDistance;
                    }
                }

                // Announcements and warnings run only while approaching.
                if (direction == 0) {
                    int radarDistance = distanceMeters(dLat, dLng,
                            currentRadar.getLatitude(), currentRadar.getLongitude());

                    // A new radar is announced only if its id differs from the last one, the
                    // distance is strictly between 200 and 700 m, at least 10 s have passed since
                    // the last announcement, and at least 120 s have passed since newRadarDate.
                    boolean canAnnounceNewRadar =
                            !(lastRadarAnnounce + 10000 >= System.currentTimeMillis() && lastRadarAnnounce != 0L);
                    boolean newRadarDistance = radarDistance < 700 && radarDistance > 200;
                    boolean newRadarTimeout = !(newRadarDate + 120000 >= System.currentTimeMillis()
                            && newRadarDate != 0L);

                    if (lastRadarId != currentRadar.getId() && canAnnounceNewRadar && direction == 0
                            && newRadarDistance && newRadarTimeout) {
                        lastRadarAnnounce = System.currentTimeMillis();

                        lastRadarId = currentRadar.getId();
                        speak("sp", getString(R.string.tts_new_radar_found));
                        showWarningNotification(0, 0);
                        newRadarDate = System.currentTimeMillis();
                    }

                    // A non-numeric value throws NumberFormatException. The outer catch then skips
                    // the rest of this block, but the notification is still refreshed. "1200"
                    // gives a mid distance of 400 rather than 600; "800" gives 400 as well.
                    warnDistanceFar = Integer.parseInt(prefs.getString("dist_pref", "400"));

                    warnDistanceMid = (warnDistanceFar == 1200) ? 400 : warnDistanceFar / 2;
                    warnDistanceNear = 100;
                    tunnelMaxDistance = warnDistanceFar << 2;
                    radarMaxDistance = warnDistanceFar + 100;

                    // The far band is strictly between warnDistanceFar - 100 and warnDistanceFar,
                    // so 301 to 399 m for 400. It fires again only after 45 s have passed since
                    // lastFarWarning, and lastFarWarning of 0 means it has never fired.
                    boolean withinWarn1 = distance < warnDistanceFar && distance > warnDistanceFar - 100;
                    if (withinWarn1 && !(lastFarWarning + 45000 >= System.currentTimeMillis()
                            && lastFarWarning != 0)) {
                        lastFarWarning = System.currentTimeMillis();
                        playWarning(1);
                        showWarningNotification(0, 0);
                    }

                    // The mid band is strictly inside 100 m below warnDistanceMid; for 400 that is
                    // 101 to 199 m. It has its own 45 s cooldown.
                    boolean withinWarn2 = distance < warnDistanceMid && distance > warnDistanceMid - 100;
                    if (withinWarn2 && !(lastMidWarning + 45000 >= System.currentTimeMillis()
                            && lastMidWarning != 0)) {
                        lastMidWarning = System.currentTimeMillis();
                        playWarning(2);
                        showWarningNotification(0, 0);
                    }

                    // The near band is 51 to 99 m. Firing here arms radarPending, so the next
                    // detected pass reports the radar as seen.
                    boolean withinWarn3 = distance < warnDistanceNear && distance > warnDistanceNear - 50;
                    if (withinWarn3 && !(lastNearWarning + 45000 >= System.currentTimeMillis()
                            && lastNearWarning != 0)) {
                        lastNearWarning = System.currentTimeMillis();
                        radarPending = true;
                        playWarning(3);
                        showWarningNotification(0, 0);
                    }
                }

                // Passing after a near warning speaks "radar seen" only if both TTS and voice
                // commands are on. It shows state 11 with the speed limit, then resets tracking so
                // the next radar starts fresh.
                if (direction == 1 && radarPending) {
                    radarPending = false;
                    if (ttsEnabled && voiceCmdEnabled) {
                        speak("accompl", getString(R.string.tts_radar_seen));
                    }
                    showWarningNotification(11, speedLimit);
                    resetTracking();
                }
            }
            // Losing the radar resets tracking and removes warning 39.
            if (currentRadar == RadarDefaults.NO_RADAR) {
                resetTracking();
                cancelNotification();
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
        WidgetState radarObj = currentRadar;
        String title;
        String text;
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large);
        // A radar text is shown only while approaching. After passing, or with no radar, the
        // generic "good ride" text is shown and warning 39 is cancelled.
        if (radarObj != RadarDefaults.NO_RADAR && direction == 0) {
            int limit = radarObj.getSpeedLimit();
            String type = new Utils(getApplicationContext(), radarObj.getType()).getTypeName();
            String street = radarObj.getStreet();
            int distance = distanceMeters(radarObj.getLatitude(), radarObj.getLongitude(), lat, lng);
            // A stored street of "0" means no street, so no suffix is added. A title might read "…
            // in 350 m".
            String streetSuffix = !street.equals("0") ? "  -  " + street : " ";
            title = type + " " + getString(R.string.in) + " " + distance + " " + getString(R.string.m);
            text = getString(R.string.limit) + ": " + limit + " " + getString(R.string.kmh) +
                    streetSuffix;
            // A limit of 0 is shown with the "ns" string instead of a number.
            if (limit == 0) {
                text = getString(R.string.limit) + ": " + getString(R.string.ns)
                        + " " + getString(R.string.kmh) + streetSuffix;
            }
        } else {
            title = getString(R.string.MULTI_have_a_good_ride);
            text = getString(R.string.MULTI_gps_active);
            cancelNotification();
        }

        // GPS being off replaces the radar text. Accuracy worse than 100 m is checked last, so its
        // "searching satellites" text wins when both apply.
        if (!Utils.isGpsEnabled(getApplicationContext())) {
            title = getString(R.string.ATTENTION_);
            text = getString(R.string.MULTI_no_gps);
        }
        if (accuracy > 100) {
            title = getString(R.string.MULTI_no_gps);
            text = getString(R.string.MULTI_searching_satellites_);
        }
        // The builder is created once and then reused, so notification 9999 updates in place
        // rather than being rebuilt.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(
                    R.drawable.notification_small).setContentTitle(title).setContentText(text)
                    .setLargeIcon(largeIcon).setOngoing(true).setAutoCancel(false);
        } else {
            notificationBuilder.setContentTitle(title).setContentText(text);
        }

        // Tapping the notification opens NotificationActivity while MainActivity is running, and
        // MainActivity otherwise.
        PendingIntent contentIntent = MainActivity.isRunning() ?
                PendingIntent.getActivity(this, 0, new Intent(this, NotificationActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT) :
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (!stopped) {
            notificationManager.notify(9999, notificationBuilder.getNotification());
        } else {
            clearNotification(getApplication());
        }
        // The label lets an unavailable recognizer skip the rest of the block. recognizeRequested
        // is cleared first, so one request leads to at most one listening attempt.
        recognition:
        if (currentRadar.getId() != -1 &&
                SpeechUtils.isVoiceCommandAvailable() && recognizeRequested) {
            recognizeRequested = false;
            if (voiceCmdEnabled) {
                if (voiceCmdEnabled) {
                    if (!SpeechRecognizer.isRecognitionAvailable(getApplicationContext())) {
                        Utils.showLongToast(getApplicationContext(), R.string.to_speech_recognizer_not_available);
                        disableVoiceRecognition();
                        break recognition;
                    } else if (speechRecognizer == null) {
                        // The recognizer is static. onDestroy destroys it.
                        speechRecognizer = SpeechRecognizer
                                .createSpeechRecognizer(getApplicationContext());
                        speechRecognizer.setRecognitionListener(this);
                    }
                }

                // Asks for one free-form result from at least 1 s of speech. Results come back to
                // onResults on this instance.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        "com.ixrivia.libredrive.activities");
                intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
                intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 1000);
                speechRecognizer.startListening(intent);
            }
        }
        // Rereads preferences after the fix is fully handled, so the next fix sees any change.
        loadPreferences();
        // switch the update interval when the charging state has changed
        if ((SystemUtils.isCharging(this) && locationRequest.getInterval() == 5000
                || !SystemUtils.isCharging(this) && locationRequest.getInterval() == 1000)
                && (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            // The old request is removed before the new one is added, so only one update stream
            // stays active.
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            locationRequest = new LocationRequest();
            locationRequest.setInterval(SystemUtils.isCharging(this) ? 1000 : 5000);
            locationRequest.setFastestInterval(0);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest,
                    this);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        if (WidgetState.isUnknownCommand(getApplicationContext(), matches)
                && !voiceAskPending) {
            voiceAskPending = true;
            speak("usecase_one", getString(R.string.tts_ask_to_disable));
        } else if (WidgetState.isUnknownCommand(getApplicationContext(), matches)) {
            disableVoiceRecognition();
        } else if (WidgetState.isYesCommand(getApplicationContext(), matches)) {
            Utils.showToast(getApplicationContext(), "'" + getString(R.string.yes) + "' "
                    + getString(R.string.to_tts_understood));
            if (voiceAskPending) {
                disableVoiceRecognition();
            }
            // A confirmation is reported only with a network connection.
            if (Utils.isNetworkConnected(getApplicationContext())) {
                GroupState.reportConfirmation(currentRadar, getApplicationContext());
            }
        } else if (WidgetState.isNoCommand(getApplicationContext(), matches)) {
            Utils.showToast(getApplicationContext(), "'" + getString(R.string.no) + "' "
                    + getString(R.string.to_tts_understood));
            if (Utils.isNetworkConnected(getApplicationContext())) {
                GroupState.reportNegation(currentRadar, getApplicationContext());
            }
            if (voiceAskPending) {
                voiceAskPending = false;
            }
        } else if (WidgetState.isFinishCommand(getApplicationContext(), matches)) {
            disableVoiceRecognition();
        } else {
            Utils.showToast(getApplicationContext(), "'" + matches.get(0) + "' "
                    + getString(R.string.to_tts_not_resolvable));
            if (voiceAskPending) {
                disableVoiceRecognition();
            }
        }
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        apiClient.connect();
        radarDb = new CameraDatabase(getApplicationContext());

        if (!prefs.getBoolean("is_init_db_avbl", false)) {
            new LoaderTaskUtils.Builder(this, new LoaderResultListener(this),
                    "https://db.example/libredrive/initial_db_loader.php")
                    .launch();
        }
        cacheDb = new MobCamDatabase(getApplicationContext());
        return START_REDELIVER_INTENT;
    }

}
