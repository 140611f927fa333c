/*
 * Shows the GPS prompt layout behind a dialog that asks the user to check the location settings.
 * The theme is applied first, then the layout, and then the dialog is built with
 * cancelable(false). That leaves the choice to its OK and Cancel buttons, which
 * LocationSettingsCallback handles after receiving this activity.
 */
package com.ixrivia.libredrive.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Zeigt Rahmen + Text + Dialogfenster zur Überprüfung der Standorteinstellungen an.
 */
public class LocationSettingsActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated later by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate and setContentView so the theme applies to the
        // inflated prompt layout.
        setTheme(Utils.getThemeStyle(this));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.prompt_gps_layout);

        new MaterialDialog.Builder(this)
                .title(R.string.DLG_T_check_location_settings)
                .message(R.string.DLG_M_check_location_settings)
                .positiveText(R.string.OK)
                .negativeText(R.string.CANCEL)
                .cancelable(false)
                .buttonCallback(new LocationSettingsCallback(this))
                .build().show();

    }

}
