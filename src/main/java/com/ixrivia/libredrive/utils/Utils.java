/*
 * Instances carry only a context and a type code for getTypeName; every other member is static and
 * needs no instance. The theme and purchase helpers read the private .ld_config preferences
 * through config, the same file the app's start flags live in. Toasts funnel through one private
 * method that moves them to the main thread. Purchase payloads are written with encodePayload and
 * read back by getPurchaseMask through digitSum, so the Base64 flags of both must match.
 */
package com.ixrivia.libredrive.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.services.WidgetState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The app's utility class: area bounds, camera rows, toasts, system checks, theme, type labels
 * and the stored purchases.
 */
public final class Utils {

    /**
     * One generator for the whole process, created with the class and shared by every
     * randomBetween call.
     */
    private static final Random random = new Random();

    private final Context context;
    /**
     * The camera type code that getTypeName maps to a label.
     */
    private final int type;

    public Utils(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * @return the label of the camera type given to the constructor
     */
    public final String getTypeName() {
        // Codes with no case, such as 4, 0 or 12, fall through to the unknown-risk label. Codes 10
        // and 11 use the spoken tts_dz strings as their label.
        switch (type) {
            case 1:
                return context.getString(R.string.TYP_radar);
            case 2:
                return context.getString(R.string.TYP_radar_combination);
            case 3:
                return context.getString(R.string.TYP_traffic_light);
            case 5:
                return context.getString(R.string.TYP_radar_tunnel);
            case 6:
                return context.getString(R.string.TYP_radar_line_start);
            case 7:
                return context.getString(R.string.TYP_radar_line_end);
            case 8:
                return context.getString(R.string.TYP_radar_mobile);
            case 9:
                return context.getString(R.string.TYP_critical);
            case 10:
                return context.getString(R.string.tts_dz_traffic_jam);
            case 11:
                return context.getString(R.string.tts_dz_fog);
            default:
                return context.getString(R.string.TYP_unknown_risk);
        }
    }

    /**
     * Box around a position: min lat, min lon, max lat, max lon, each radius meters away.
     */
    public static double[] getBounds(double latitude, double longitude, int radius) {
        // Meters divided by 6371000 m, the Earth's mean radius, give an angle in radians. For
        // example, 1000 m gives about 0.000157 rad, or 0.00899 degrees of latitude.
        double latDelta = Math.toDegrees(radius / 6371000.0);
        // A degree of longitude shrinks with cos(latitude). At 60 degrees the cosine is 0.5, so
        // the same 1000 m span becomes about 0.01799 degrees, and the span grows without bound
        // toward the poles.
        double lngDelta = latDelta / Math.cos(Math.toRadians(latitude));
        return new double[]{latitude - latDelta, longitude - lngDelta,
                latitude + latDelta, longitude + lngDelta};
    }

    /**
     * The cursor's current row of a camera table as a WidgetState.
     */
    public static WidgetState readWidgetState(Context context, Cursor cursor) {
        // Columns are looked up by name, so their order in the query does not matter. The cursor
        // must hold all nine columns and already sit on a row, and the arguments follow the order
        // of WidgetState's constructor.
        return new WidgetState(context,
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getDouble(cursor.getColumnIndex("la")),
                cursor.getDouble(cursor.getColumnIndex("lo")),
                cursor.getInt(cursor.getColumnIndex("ve")),
                cursor.getInt(cursor.getColumnIndex("sp")),
                cursor.getInt(cursor.getColumnIndex("ty")),
                cursor.getInt(cursor.getColumnIndex("co")),
                cursor.getInt(cursor.getColumnIndex("ne")),
                cursor.getString(cursor.getColumnIndex("st")));
    }

    public static void showToast(Context context, int stringId) {
        // The resource id is resolved on the calling thread. Only showing the toast moves to the
        // main thread.
        toast(context, context.getString(stringId), Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, int stringId) {
        toast(context, context.getString(stringId), Toast.LENGTH_LONG);
    }

    /**
     * Shows the toast on the main thread, whichever thread calls.
     */
    private static void toast(final Context context, final String message, final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        };
        // Toast.makeText needs a Looper. On a plain worker thread myLooper is null, so the
        // comparison fails and the toast is posted to the main looper. On the main thread it shows
        // at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * @return true if a service of the given class is running
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Names are compared in full, with
        // package, so only that exact class matches.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a network connection is up
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * @return true if the GPS provider is enabled
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location counts as off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * @return true if the light theme is chosen; a missing theme_pref counts as dark
     */
    public static boolean isLightTheme(Context context) {
        // Any stored value other than "dark", including an unknown one, selects the light theme.
        return !config(context).getString("theme_pref", "dark").equals("dark");
    }

    /**
     * @return the street encoded for a request parameter
     */
    public static String urlEncode(String street) {
        try {
            // Form encoding: "Unter den Linden" becomes "Unter+den+Linden". UTF-8 must exist on
            // every Java platform, so the fallback that returns the street as given is not reached
            // in practice.
            return URLEncoder.encode(street, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return street;
        }
    }

    /**
     * @return the style of the chosen theme
     */
    public static int getThemeStyle(Context context) {
        return isLightTheme(context) ? R.style.AppTheme_Light : R.style.AppTheme_Dark;
    }

    /**
     * @return the color of preference icons for the chosen theme
     */
    public static int getPreferenceIconColor(Context context) {
        // Gives the same colors as getDialogIconColor; the two are kept apart so either can change
        // alone.
        return isLightTheme(context) ? R.color.icon_light : R.color.icon_dark;
    }

    /**
     * @return the color of dialog icons for the chosen theme
     */
    public static int getDialogIconColor(Context context) {
        return isLightTheme(context) ? R.color.icon_light : R.color.icon_dark;
    }

    /**
     * @return the color of the toolbar title (on the theme's primary color) for the chosen theme
     */
    public static int getToolbarTitleColor(Context context) {
        // A light theme gets white titles, a dark theme the dark-theme icon color.
        return isLightTheme(context) ? R.color.white : R.color.icon_dark;
    }

    /**
     * Bitmask of the stored purchases: 8 large, 4 medium, 2 small donation, 1 premium. A purchase
     * counts when the digits of its stored payload sum up to its code.
     */
    public static int getPurchaseMask(Context context) {
        SharedPreferences prefs = config(context);
        // Each flag is tested on its own, so the result ranges from 0 to 15. With only l_dona and
        // greddy valid, the result is 8 + 1 = 9.
        int mask = 0;
        if (digitSum(prefs.getString("l_dona", null)) == 191) {
            mask += 8;
        }
        if (digitSum(prefs.getString("m_dona", null)) == 193) {
            mask += 4;
        }
        if (digitSum(prefs.getString("s_dona", null)) == 197) {
            mask += 2;
        }
        if (digitSum(prefs.getString("greddy", null)) == 199) {
            mask += 1;
        }
        return mask;
    }

    /**
     * Reverses encodePayload and sums the digits; -1 for a missing or malformed payload.
     */
    private static int digitSum(String payload) {
        // A missing key returns -1. No flag code is negative, so a missing purchase never counts.
        if (payload == null) {
            return -1;
        }
        String digits;
        try {
            // Base64.decode throws IllegalArgumentException on bad padding or characters. The flag
            // must be NO_WRAP, as in encodePayload.
            digits = new String(Base64.decode(payload, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            char digit = digits.charAt(i);
            // Any non-digit character rejects the whole payload. An empty decoded string passes
            // the loop and sums to 0.
            if (digit < '0' || digit > '9') {
                return -1;
            }
            // A payload stored as "1234" sums to 1 + 2 + 3 + 4 = 10.
            sum += digit - '0';
        }
        return sum;
    }

    /**
     * @return the payload encoded for storage; getPurchaseMask reverses it
     */
    public static String encodePayload(String payload) {
        // NO_WRAP leaves out line breaks, so the stored string decodes with the same flag digitSum
        // uses.
        return Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * @return a random number from min to max, both included
     */
    public static int randomBetween(int min, int max) {
        // For randomBetween(3, 5), nextInt(3) gives 0 to 2, so the result is 3 to 5. When min is
        // greater than max, or the range overflows int as with Integer.MIN_VALUE and
        // Integer.MAX_VALUE, the bound is zero or negative and nextInt throws
        // IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    private static SharedPreferences config(Context context) {
        // MODE_PRIVATE limits the file to this app. Every preference read in this class goes
        // through this one name.
        return context.getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
    }
}
