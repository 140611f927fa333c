/*
 * Wraps its context for Calligraphy like the other activities and calls finish() as soon as
 * onCreate has run, so no layout is ever set or shown.
 */
package com.ixrivia.libredrive.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Beendet sich sofort nach dem Start.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
