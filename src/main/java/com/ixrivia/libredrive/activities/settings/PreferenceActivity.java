/*
 * Hosts the settings screens. It starts with SettingsFragment and swaps in a numbered
 * SettingsFragment2 subscreen on openSubscreen, keeping it on the back stack under TAG_NESTED. On
 * create it may show a mail prompt whose positive button starts the account picker, and the result
 * returns here under request code 22. A static flag reports whether an instance is between
 * onCreate and onDestroy.
 */
package com.ixrivia.libredrive.activities.settings;

import android.accounts.AccountManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.base.ToastUtils;
import com.ixrivia.jbasx.log.Log;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * @see com.ixrivia.libredrive.activities.settings.SettingsFragment
 * @see com.ixrivia.libredrive.activities.settings.SettingsFragment2
 */
public class PreferenceActivity extends AppCompatActivity implements SubscreenListener {

    /**
     * Static, so one value is shared by every instance; the most recent onCreate or onDestroy
     * decides it.
     */
    private static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void openSubscreen(int subscreen) {
        // Uses the same tag every time; each call adds one back-stack entry, which onBackPressed
        // pops.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.contentSettings, SettingsFragment2.newInstance(subscreen), "TAG_NESTED")
                .addToBackStack("TAG_NESTED")
                .commit();
    }

    void showMailPrompt(boolean alwaysShow) {
        // Shown unless the user has opted out, or always when alwaysShow is true.
        if (!AesPrefs.getBoolean("do_not_ask_mail", false) || alwaysShow) {
            // The dialog is not cancelable, and ButtonCountdownShowListener keeps the positive
            // button disabled during its countdown.
            new MaterialDialog.Builder(this)
                    .title(R.string.dialog_title_ask_for_mail)
                    .message(R.string.dialog_message_ask_for_mail)
                    .positiveText(R.string.OK)
                    .negativeText(R.string.btn_show_privacy)
                    .cancelable(false)
                    .showListener(new ButtonCountdownShowListener(this))
                    .buttonCallback(new AccountPickerDialogCallback(this))
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 22:
                // Both outcomes set do_not_ask_mail, so a cancelled picker also stops the
                // automatic prompt. Only RESULT_OK stores the account name.
                if (resultCode == RESULT_OK) {
                    AesPrefs.put("user_account", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                    AesPrefs.putBoolean("do_not_ask_mail", true);
                } else {
                    AesPrefs.putBoolean("do_not_ask_mail", true);
                    ToastUtils.toastLong(R.string.to_no_account_set);
                }
                break;
            default:
                break;
        }
        // Logs for every request code, reading user_account with an empty default.
        Log.i("PreferenceActivity", "onActivityResult User account: " + AesPrefs.get("user_account", ""));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The subscreen asks through this activity (request code 13), so the answer goes on to it.
        Fragment nested = getFragmentManager().findFragmentByTag("TAG_NESTED");
        if (nested instanceof SettingsFragment2) {
            ((SettingsFragment2) nested).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // With no subscreen on the back stack, back closes the activity; otherwise it returns to
        // the previous settings screen.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would not use it.
        setTheme(Utils.getThemeStyle(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title colour is applied only when the layout actually contains the toolbar.
        if (null != toolbar) {
            toolbar.setTitleTextColor(getResources().getColor(Utils.getToolbarTitleColor(this)));
        }

        running = true;

        // Runs on every creation, including recreation, so the prompt can reappear until
        // do_not_ask_mail is set.
        showMailPrompt(false);

        // On recreation the fragment manager restores the existing fragments, and adding again
        // would stack a second SettingsFragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.contentSettings, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }
}
