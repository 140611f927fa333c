/*
 * Application subclass that prepares app-wide libraries once per process. It installs MultiDex as
 * the base context attaches. On creation it sets up a Google Analytics tracker, the default
 * Calligraphy font, AesPrefs and AndBasx.
 */
package com.ixrivia.libredrive.utils;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.AndBasx;
import com.ixrivia.libredrive.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Provides init-stuff to the app.
 */
public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(App.this);
        // Hits are batched locally and dispatched every 1800 seconds, that is, 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        //noinspection SpellCheckingInspection
        Tracker t = analytics.newTracker("UA-XXXXXXXX-X");
        t.enableExceptionReporting(true);
        t.enableAdvertisingIdCollection(true);
        t.enableAutoActivityTracking(true);


        // Views without their own fontPath attribute get this condensed Roboto font by default.
        CalligraphyConfig.initDefault(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/robotocondensed_regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );

        AesPrefs.init(this, "aes_prefs", "YOUR_AES_PREFS_PASSWORD", AesPrefs.LogMode.ALL);

        AndBasx.init(this);
    }
}
