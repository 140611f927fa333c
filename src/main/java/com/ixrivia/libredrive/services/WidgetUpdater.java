/*
 * Redraws the floating widget from the state fields the service holds. Each run reloads widget
 * preferences, text sizes and colors, then picks one of three looks. The red look shows distance,
 * progress and speed limit while the widget is shown. The green look shows idle texts otherwise.
 * The orange searching look applies whenever there is no current fix and overrides both. While the
 * settings fragment is resumed, live data is skipped and a green preview is shown, but only if the
 * preference activity is running.
 */
package com.ixrivia.libredrive.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.settings.PreferenceActivity;
import com.ixrivia.libredrive.activities.settings.SettingsFragment2;
import com.ixrivia.libredrive.utils.Utils;

/**
 * Updates the GUI elements of the floating widget.
 */
final class WidgetUpdater implements Runnable {
    private WidgetService service;

    WidgetUpdater(WidgetService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        SharedPreferences prefs = service.getSharedPreferences(
                ".ld_config", Context.MODE_PRIVATE);
        // Preferences are read again on every run, so changed settings take effect at the next
        // refresh.
        service.loadWidgetPrefs(prefs);

        // This is parsed as a float so that distance / updateDistance below divides without
        // integer truncation.
        float updateDistance = Float.parseFloat(prefs.getString("dist_pref", "400"));

        service.updateTextSizeValues();
        service.updateTextSizes();
        service.updateTextColors();

        String typeName = service.wrapTypeName(
                new Utils(service.getApplicationContext(), service.typeCode).getTypeName());

        if (!SettingsFragment2.isFragmentResumed()) {

            String topTxt;
            String bottomTxt;

            if (service.isWidgetShown) {
                service.showSecondaryTexts();

                service.progressBar.setVisibility(View.VISIBLE);
                // The bar fills as the distance shrinks. With updateDistance 400 and distance 100,
                // progress_value is 25 and the bar shows 75. At or beyond updateDistance, the bar
                // keeps its previous progress.
                if (service.distance < updateDistance) {
                    int progress_value = (int) ((service.distance / updateDistance) * 100);
                    service.progressBar.setProgress(100 - progress_value);
                }

                service.updateRedColors();
                service.setColors(service.redColor, service.darkRedColor);
                topTxt = service.appendDistance(typeName);
                bottomTxt = service.buildMaxSpeedText(
                        service.speedLimit, service.streetName);
            } else {
                service.showSecondaryTexts();
                service.progressBar.setVisibility(View.INVISIBLE);
                service.updateGreenColors();
                service.setColors(service.greenColor, service.darkGreenColor);
                topTxt = service.getString(R.string.MULTI_have_a_good_ride);
                bottomTxt = service.getString(R.string.MULTI_gps_active);
            }

            String rightTxt = service.getAccuracyText();
            String leftTxt = service.getSpeedText();
            // Without a current fix, the searching look replaces whichever texts and colors were
            // chosen above, and the speed and accuracy texts are blanked.
            if (!service.hasCurrentFix) {

                service.progressBar.setVisibility(View.INVISIBLE);
                topTxt = service.getString(R.string.WGT_TOP_searching_gps_);
                bottomTxt = service.getString(R.string.WGT_BTM_lookup_position);
                rightTxt = "";
                leftTxt = "";
                service.updateOrangeColors();
                service.setColors(service.orangeColor, service.darkOrangeColor);
                service.hideSecondaryTexts();
            }

            service.topText.setText(topTxt);
            service.bottomText.setText(bottomTxt);

            service.leftText.setText(leftTxt);
            service.rightText.setText(rightTxt);

        } else {
            // When the preference activity is not running, the widget is left exactly as it was.
            if (PreferenceActivity.isRunning()) {
                service.updateGreenColors();
                service.setColors(service.greenColor, service.darkGreenColor);
                service.topText.setVisibility(View.VISIBLE);
                service.bottomText.setVisibility(View.VISIBLE);
                service.progressBar.setVisibility(View.VISIBLE);
                service.leftText.setVisibility(View.INVISIBLE);
                service.rightText.setVisibility(View.INVISIBLE);

                service.topText.setText(
                        service.getString(R.string.WGT_PREVIEW_open_close));
                service.bottomText.setText(
                        service.getString(R.string.WGT_PREVIEW_move));
            }
        }
    }
}
