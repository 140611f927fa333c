/*
 * Shows a floating overlay window with a top field, a bottom field, a progress bar and a row with
 * a left and a right text. onCreate reads size and transparency from ".ld_config", builds the
 * views, adds them to the window manager and registers local receivers for "pos_changed" and
 * "refresh_widget". onDestroy removes the window and unregisters the receivers. The
 * package-visible fields and helpers hold the displayed values and turn them into text, text sizes
 * and colours. They can be used by the receiver, updater and touch-listener objects that are
 * handed this service. Tapping the top field opens NotificationActivity, and long-pressing it
 * stops the service.
 */
package com.ixrivia.libredrive.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.NotificationActivity;
import com.ixrivia.libredrive.activities.settings.SettingsFragment2;
import com.ixrivia.libredrive.utils.Utils;

public class WidgetService extends Service implements View.OnClickListener, View.OnLongClickListener {

    Context context;
    WindowManager windowManager;
    LinearLayout rootLayout;
    TextView topText;
    TextView bottomText;
    TextView leftText;
    TextView rightText;
    Runnable refreshTask;
    ProgressBar progressBar;
    /**
     * Stays 0 until onCreate reads the display density, so dpToPx returns 0 for any call made
     * before then.
     */
    private float density = 0;
    String streetName = "";
    int speedLimit = 0;
    int typeCode = 0;
    int distance = 0;
    int accuracy = 0;
    int speedKmh = 0;
    int orangeColor;
    int darkOrangeColor;
    int redColor;
    int darkRedColor;
    int greenColor;
    int darkGreenColor;
    /**
     * setTextSize(float) interprets these sizes as sp. The starting values are replaced once
     * updateTextSizeValues runs.
     */
    float maxTextSize = 20;
    float middleTextSize = 20;
    float smallTextSize = 18;
    /**
     * Set to the creation time in onCreate.
     */
    long lastBroadcastTime = 0L;
    boolean isWidgetShown = false;
    boolean hasCurrentFix = false;

    int widgetSize = 10;
    /**
     * This default differs from the 80 that onCreate and loadWidgetPrefs use when the preference
     * is absent. onCreate always overwrites it.
     */
    int widgetTransparency = 20;

    private final BroadcastReceiver posChangedReceiver = new LocationReceiver(this);
    private final BroadcastReceiver refreshReceiver = new RefreshReceiver(this);

    boolean isSpecialTypeCode() {
        return typeCode == 9 || typeCode == 5 || typeCode == 10;
    }

    /**
     * @return le width of le screen
     */
    final int getScreenWidth() {
        // Depends on windowManager, so it works only after onCreate has assigned it. The width is
        // in pixels for the current rotation.
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * @param hexColor  excluding alpha portion
     * @param transparency transparency in percent: 0 is totally opaque, 100 is transparent
     */
    private int colorWithAlpha(String hexColor, int transparency) {

        // add transparency if it is green (dirty)
        if (hexColor.equals("4caf50") || hexColor.equals("2e7d32")) {
            // Green ends up 15 points more transparent than the setting.
            transparency = transparency + 15;
        }

        // invert value (because previously alpha was transparency), red gets less transparency
        int alpha = 100 - ((hexColor.equals("dd191d") || hexColor.equals("c41411")) ? transparency - 15 : transparency);
        // Clamps alpha to 0..100 percent. With transparency 80, orange gets alpha 20, green gets
        // 100 - 95 = 5, and red gets 100 - 65 = 35.
        if (alpha <= 0) {
            alpha = 0;
        } else if (alpha >= 100) {
            alpha = 100;
        }

        // Returned unchanged if the conversion below throws.
        int alphaColor = Integer.MIN_VALUE;

        try {
            float alphaFloat = (float) alpha / 100;
            // Scales the percent to a byte. For example, 20 becomes 0.2 × 255 = 51, which is hex
            // "33", and 5 becomes 12.75, which rounds to 13, giving "d". The padding below turns
            // that into "0d", so the string always has eight hex digits.
            int alphaInt = (Math.round(alphaFloat * 255));
            String newHex = Integer.toHexString(alphaInt);
            if (newHex.length() == 1) {
                newHex = "0" + newHex;
            }

            String newColor = newHex + hexColor;
            // Parsed as a long because eight-digit values from "80000000" upward overflow
            // Integer.parseInt. Narrowing to int keeps the bit pattern, so alpha 255 gives a
            // negative int that Android reads as an opaque ARGB colour.
            alphaColor = (int) Long.parseLong(newColor, 16);
        } catch (Exception e) {
            new StringBuilder("setTransparency ").append(e);
        }
        return alphaColor;
    }

    /**
     * @param input value to show
     * @return the value as text, or the unknown-data text if it is 0
     */
    final String formatValue(int input) {
        // Only 0 maps to the unknown text. Negative values are printed as they are.
        String output = String.valueOf(input);
        if (String.valueOf(input).equals("0")) {
            output = context.getString(R.string.unknown_data);
        }
        return output;
    }

    /**
     * @param maxSpeed speed limit
     * @param street   street name, shortened to 20 characters
     * @return speed limit line and street line
     */
    String buildMaxSpeedText(int maxSpeed, String street) {
        String speedLine = getString(R.string.max_) + ": " + formatValue(maxSpeed) + " " + getString(R.string.kmh);
        // A 25-character street becomes its first 20 characters plus the dots text. A street of
        // exactly "0" becomes a blank second line. The result always has two lines.
        if (street.length() > 20) {
            street = street.substring(0, 20) + context.getString(R.string.dots);
        } else if (street.equals("0")) {
            street = "";
        }
        return speedLine + "\n" + street;
    }

    /**
     * @param type type label
     * @return the wrapped variant of the label, or the label itself if there is none
     */
    String wrapTypeName(String type) {
        // The comparisons are against localized string resources, so the input must be the exact
        // label of the current locale. Anything else is returned unchanged.
        if (type.equals(getString(R.string.TYP_radar))) {
            type = getString(R.string.TYP_radar_wrapped);
        } else if (type.equals(getString(R.string.TYP_radar_combination))) {
            type = getString(R.string.TYP_radar_combination_wrapped);
        } else if (type.equals(getString(R.string.TYP_traffic_light))) {
            type = getString(R.string.TYP_traffic_light_wrapped);
        } else if (type.equals(getString(R.string.TYP_radar_tunnel))) {
            type = getString(R.string.TYP_radar_tunnel_wrapped);
        } else if (type.equals(getString(R.string.TYP_radar_mobile))) {
            type = getString(R.string.TYP_radar_line_radar_mobile_wrapped);
        } else if (type.equals(getString(R.string.TYP_unknown_risk))) {
            type = getString(R.string.TYP_unknown_risk_wrapped);
        } else if (type.equals(getString(R.string.TYP_critical))) {
            type = getString(R.string.TYP_critical_wrapped);
        } else if (type.equals(getString(R.string.TYP_radar_line_start))) {
            type = getString(R.string.TYP_radar_line_start_wrapped);
        } else if (type.equals(getString(R.string.TYP_radar_line_end))) {
            type = getString(R.string.TYP_radar_line_end_wrapped);
        }
        return type;
    }

    /**
     * @param bgColor  background color of the body
     * @param topColor background color of the top field
     */
    private void applyColors(int bgColor, int topColor) {
        // On API 16 and above this plain colour is replaced straight away by the rounded drawable
        // below. setBackground needs API 16, which is why the version check is there.
        rootLayout.setBackgroundColor(bgColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable bodyShape = new GradientDrawable();
            bodyShape.setColor(bgColor);
            // Radius and stroke widths are converted from dp, so density must already be set.
            bodyShape.setCornerRadius(dpToPx(8));
            bodyShape.setStroke(dpToPx(2), 0xf0616161); // gray
            rootLayout.setBackground(bodyShape);

            GradientDrawable topShape = new GradientDrawable();
            topShape.setColor(topColor);
            topShape.setCornerRadius(dpToPx(4));
            topShape.setStroke(dpToPx(1), 0x809e9e9e);
            topText.setBackground(topShape);
        } else {
            rootLayout.setBackgroundColor(bgColor);
            topText.setBackgroundColor(topColor);
        }
    }

    void recordTouchTime() {
        SettingsFragment2.recordTime();
    }

    /**
     * Package-visible entry point to the private applyColors.
     */
    void setColors(int bgColor, int topColor) {
        applyColors(bgColor, topColor);
    }

    void loadWidgetPrefs(SharedPreferences prefs) {
        // Uses the same keys and defaults as onCreate, but only updates the two numbers. Colours
        // and text sizes keep their old values until the update methods for colours,
        // updateTextSizeValues and updateTextSizes are called.
        widgetSize = prefs.getInt("widget_sz", 10);
        widgetTransparency = prefs.getInt("widget_tp", 80);
    }

    /**
     * @return height of screen
     */
    final int getScreenHeight() {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    private int dpToPx(int dp) {
        // The result is truncated. For example, density 2.625 × 8 dp gives 21 px, and 3 dp gives
        // 7.875, which becomes 7.
        return (int) (density * dp);
    }

    String appendDistance(String text) {
        // A distance of 150 appends a new line "150 " followed by the R.string.m text. A distance
        // of 0 shows the unknown text instead of the number.
        return text + "\n" + formatValue(distance) + " " + context.getString(R.string.m);
    }

    /**
     * Update colors after changing transparency
     */
    final void updateOrangeColors() {
        // Orange matches none of colorWithAlpha's special cases, so it gets exactly the configured
        // transparency.
        orangeColor = colorWithAlpha("f4511e", widgetTransparency);
        darkOrangeColor = colorWithAlpha("d84315", widgetTransparency);
    }

    final void updateTextSizes() {
        // Applies the current size fields. After widgetSize changes, updateTextSizeValues must run
        // first, or the old sizes are applied again.
        topText.setTextSize(maxTextSize);
        bottomText.setTextSize(middleTextSize);
        leftText.setTextSize(smallTextSize);
        rightText.setTextSize(smallTextSize);
    }

    /**
     * Call it if the background colors changes
     */
    final void updateTextColors() {
        topText.setTextColor(context.getResources().getColor(R.color.white));
        bottomText.setTextColor(context.getResources().getColor(R.color.white));
        leftText.setTextColor(context.getResources().getColor(R.color.white));
        rightText.setTextColor(context.getResources().getColor(R.color.white));
    }

    final void hideSecondaryTexts() {
        // INVISIBLE keeps the views' space in the layout, so the widget does not change size when
        // they are shown again.
        bottomText.setVisibility(View.INVISIBLE);
        leftText.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.INVISIBLE);
    }

    /**
     * Derive the text sizes from the widget size
     */
    void updateTextSizeValues() {
        // A widgetSize of 10 gives 22, 20 and 18, so the three sizes always differ in steps of 2.
        maxTextSize = widgetSize + 10 + 2;
        middleTextSize = widgetSize + 8 + 2;
        smallTextSize = widgetSize + 6 + 2;
    }

    void showSecondaryTexts() {
        bottomText.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
    }

    void updateRedColors() {
        // colorWithAlpha makes the red shades 15 points less transparent than the setting.
        redColor = colorWithAlpha("dd191d", widgetTransparency);
        darkRedColor = colorWithAlpha("c41411", widgetTransparency);
    }

    void updateGreenColors() {
        // colorWithAlpha makes the green shades 15 points more transparent than the setting.
        greenColor = colorWithAlpha("4caf50", widgetTransparency);
        darkGreenColor = colorWithAlpha("2e7d32", widgetTransparency);
    }

    String getAccuracyText() {
        String text;
        // Below 100 the exact value is shown, with 0 shown as the unknown text. 100 and above show
        // ">100".
        if (accuracy < 100) {
            text = formatValue(accuracy) + " " + getString(R.string.m);
        } else {
            text = ">100 " + getString(R.string.m);
        }
        return text;
    }

    String getSpeedText() {
        // Any value of 2 or less, including a negative one, is shown as 0. For example, 2 shows
        // "0" and 3 shows "3".
        return speedKmh > 2 ? speedKmh + " " + getString(R.string.kmh)
                : "0 " + getString(R.string.kmh);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, NotificationActivity.class);
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used by the text helpers for resource lookups.
        context = getApplicationContext();

        streetName = getString(R.string.SCANNER_CENTER_unknown);
        lastBroadcastTime = System.currentTimeMillis();

        // Must be read before the first dpToPx call below, or every size would be 0.
        density = getApplicationContext().getResources().getDisplayMetrics().density;

        SharedPreferences prefs = getSharedPreferences(".ld_config", MODE_PRIVATE);

        widgetSize = prefs.getInt("widget_sz", 10);
        widgetTransparency = prefs.getInt("widget_tp", 80);

        // Only the orange shades are computed here, and they give the starting background at
        // applyColors below. The red and green fields stay 0 until their update methods run.
        updateOrangeColors();

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        progressBar.setClickable(false);
        // Progress uses a 0..100 scale, and the Y scale doubles the bar's drawn thickness.
        progressBar.setMax(100);
        progressBar.setScaleY(2.0f);

        // Registered here and unregistered in onDestroy, so both receivers live exactly as long as
        // the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(posChangedReceiver,
                new IntentFilter("pos_changed"));

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("refresh_widget"));

        // Created here, but nothing in this method schedules it.
        refreshTask = new WidgetUpdater(this);

        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        rootLayout = new LinearLayout(this);
        topText = new TextView(this);
        bottomText = new TextView(this);
        topText.setText("");
        bottomText.setText("");
        LinearLayout hlLayout = new LinearLayout(this);
        leftText = new TextView(this);
        rightText = new TextView(this);

        // ll params
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_params.setMargins(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(4));

        rootLayout.setPadding(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(4));
        rootLayout.setLayoutParams(ll_params);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // tv params: width and height
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_params.setMargins(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));
        topText.setGravity(Gravity.CENTER);
        topText.setLayoutParams(tv_params);
        topText.setPadding(dpToPx(25), dpToPx(5), dpToPx(25), dpToPx(5));

        LinearLayout.LayoutParams tvb_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvb_params.setMargins(dpToPx(0), dpToPx(2), dpToPx(0), dpToPx(4));
        bottomText.setLayoutParams(tvb_params);
        bottomText.setMinWidth(dpToPx(50));
        bottomText.setPadding(dpToPx(4), dpToPx(0), dpToPx(4), dpToPx(0));

        bottomText.setGravity(Gravity.CENTER);
        topText.setGravity(Gravity.CENTER);
        bottomText.setGravity(Gravity.CENTER_HORIZONTAL);
        leftText.setGravity(Gravity.CENTER_HORIZONTAL);
        rightText.setGravity(Gravity.CENTER_HORIZONTAL);
        updateTextSizes();

        Typeface topTypeface = Typeface.createFromAsset(getApplication().getAssets(), "fonts/robotocondensed_bold.ttf");
        Typeface textTypeface = Typeface.createFromAsset(getApplication().getAssets(), "fonts/robotocondensed_bold.ttf");

        topText.setTypeface(topTypeface);
        bottomText.setTypeface(textTypeface);
        leftText.setTypeface(textTypeface);
        rightText.setTypeface(textTypeface);

        updateTextColors();

        applyColors(orangeColor, darkOrangeColor);

        // hlLayout
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hlLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A weight sum of 2, with weight 1 on each side, splits the row into two equal halves.
        hlLayout.setWeightSum(2f);
        progressBarParams.gravity = Gravity.CENTER_HORIZONTAL;
        progressBar.setLayoutParams(progressBarParams);

        // params leftText & rightText
        LinearLayout.LayoutParams lay_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lay_params.setMargins(dpToPx(4), dpToPx(2), dpToPx(4), dpToPx(2));
        lay_params.weight = 1f;
        lay_params.gravity = Gravity.LEFT;
        leftText.setLayoutParams(lay_params);
        lay_params.gravity = Gravity.RIGHT;
        rightText.setLayoutParams(lay_params);

        // gravity leftText & rightText
        leftText.setGravity(Gravity.LEFT);
        rightText.setGravity(Gravity.RIGHT);

        hlLayout.addView(leftText);
        hlLayout.addView(rightText);

        // add elements to layout
        rootLayout.addView(topText);
        rootLayout.addView(bottomText);
        rootLayout.addView(progressBar);
        rootLayout.addView(hlLayout);

        // These texts stay on the widget until something changes them.
        topText.setText(getString(R.string.WGT_TOP_loading_));
        bottomText.setText(getString(R.string.MULTI_please_wait));
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setMinimumHeight(dpToPx(200));

        // TYPE_PHONE draws the window above other apps. FLAG_NOT_FOCUSABLE passes key input to the
        // window below, and FLAG_KEEP_SCREEN_ON keeps the display on while the widget is shown.
        // TRANSLUCENT lets the alpha colours show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.START;
        // With TOP|START gravity, x and y are offsets from the top-left corner. On a 1080×1920
        // screen, x = 1080 - 720 = 360 and y = 1920 - 640 = 1280. The width is divided as a
        // double, the height with integer division.
        params.x = (int) (getScreenWidth() - (getScreenWidth() / 1.5));
        params.y = getScreenHeight() - (getScreenHeight() / 3);

        topText.setOnClickListener(this);
        topText.setOnLongClickListener(this);

        // The touch listener below receives this same params object that the window was added
        // with.
        windowManager.addView(rootLayout, params);

        try {
            rootLayout.setOnTouchListener(new WidgetTouchListener(this, params));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After setup only the top field is visible, since the progress bar was already made
        // invisible.
        hideSecondaryTexts();
    }

    @Override
    public void onDestroy() {
        if (rootLayout != null) {
            // Removes the overlay before the receivers are dropped, so the view does not outlive
            // the service.
            windowManager.removeView(rootLayout);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(posChangedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {

        // Uses a separate "hints" preferences file rather than ".ld_config".
        final SharedPreferences prefs = getSharedPreferences("hints", MODE_PRIVATE);

        // Counts 0 to 3 show the toast and increment the counter, so the hint appears on the first
        // four long presses only.
        if(prefs.getInt("h_widget_closing", 0) < 4) {
            prefs.edit().putInt("h_widget_closing", prefs.getInt("h_widget_closing", 0) + 1).apply();
            Utils.showLongToast(this, R.string.to_widget_closed);
        }

        // Stopping itself leads to onDestroy, which removes the overlay window and unregisters
        // both receivers.
        stopService(new Intent(this, WidgetService.class));
        // Returning true consumes the long press, so the click handler does not also run on
        // release.
        return true;
    }
}
