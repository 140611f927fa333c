package com.ixrivia.libredrive.services;

import android.content.Context;

import com.ixrivia.libredrive.R;

import java.util.List;

/**
 * Holds one camera record as sent to the server: position, speed, limit, type and vote counts.
 * Defaults mark a record without data: id -1 and speed limit -1.
 */
public class WidgetState {

    private Context context;
    private int     id                = -1;
    private double  latitude          = 0.0;
    private double  longitude         = 0.0;
    private int     speed             = 0;
    private int     speedLimit        = -1;
    private int     type              = 0;
    private int     confirmations     = 0;
    private int     negations         = 0;
    private String  street            = "";

    public WidgetState(int id) {
        // The given id is not stored; all fields keep their default values.
    }

    public WidgetState(Context context, int id, double latitude, double longitude, int speed,
                       int speedLimit, int type, int confirmations, int negations, String street) {
        this.context = context;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
        this.speedLimit = speedLimit;
        this.type = type;
        this.confirmations = confirmations;
        this.negations = negations;
        this.street = street;
    }

    /**
     * Determine if the keyword is recognized but not linked to a defined
     * command.
     *
     * @param context the application context
     * @param matches to test
     * @return true, if not linked to a command. false otherwise.
     */
    static boolean isUnknownCommand(Context context, List<String> matches) {
        // Unknown means the first match equals none of the finish, no or yes phrases. An empty
        // list throws before any phrase is checked.
        return !isFinishCommand(context.getApplicationContext(), matches)
                && !isNoCommand(context.getApplicationContext(), matches)
                && !isYesCommand(context.getApplicationContext(), matches);
    }

    /**
     * Determine if the keyword is linked to the finish command.
     *
     * @param context the application context
     * @param matches to test
     * @return true, if linked to a finish command, false otherwise
     */
    static boolean isFinishCommand(Context context, List<String> matches) {
        // Only the first match is compared, ignoring case, so matches must not be empty. A null
        // first entry is compared as the text "null".
        return String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_finish1))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_finish2))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_finish3))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_finish4))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_finish5))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_finish6))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_finish7));
    }

    /**
     * Determine if the keyword is linked to the positive answer command.
     *
     * @param context the application context
     * @param matches to test
     * @return true, if linked to a yes command, false otherwise
     */
    static boolean isYesCommand(Context context, List<String> matches) {
        // Same rule as isFinishCommand: first match only, case ignored, and the list must not be
        // empty.
        return String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_yes1))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_yes2))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_yes3))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_yes4))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_yes5))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_yes6))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_yes7));
    }

    /**
     * Determine if the keyword is linked to the no command.
     *
     * @param context the application context
     * @param matches to test
     * @return true, if linked to a no command, false otherwise
     */
    static boolean isNoCommand(Context context, List<String> matches) {
        // Same rule as isFinishCommand, checked against nine phrases.
        return String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no1))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no2))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no3))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no4))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no5))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no6))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no7))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no8))
                || String.valueOf(matches.get(0))
                .equalsIgnoreCase(context.getString(R.string.tts_no_nine));
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * A limit of 0 yields the R.string.ns text. Any other value, -1 included, is shown as a
     * number, e.g. 50 becomes "50 " followed by the R.string.kmh text. This needs the context set
     * by the full constructor.
     */
    public String getSpeedLimitText() {
        return String.valueOf(speedLimit == 0 ?
                context.getString(R.string.ns) : speedLimit + " " + context.getString(R.string.kmh));
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public int getType() {
        return type;
    }

    public int getConfirmations() {
        return confirmations;
    }

    public int getNegations() {
        return negations;
    }

    public String getStreet() {
        return street;
    }
}
