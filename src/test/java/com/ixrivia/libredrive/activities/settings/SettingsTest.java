/*
 * Works the settings screens of PreferenceActivity under Robolectric as a user taps them, checking
 * stored preferences, AesPrefs values, dialogs, toasts, permission requests and started intents.
 * open builds the activity once per test, backs out of any SettingsFragment2 to the main list and
 * taps the row that leads to the wanted subscreen. click finds a row by its key in the fragment's
 * ListView and returns its Preference, so a test can read the summary afterwards. pick and press
 * act on the latest AlertDialog and then idle the main looper so its handlers run. Each test gets
 * a new Host, and tearDown empties the owned store items before stopping it.
 */
package com.ixrivia.libredrive.activities.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.google.android.gms.maps.GoogleMap;
import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.libredrive.Host;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.MainActivity;
import com.ixrivia.libredrive.activities.PremiumActivity;
import com.ixrivia.libredrive.activities.SendEmailActivity;
import com.ixrivia.libredrive.activities.SupportActivity;
import com.ixrivia.libredrive.database.MobCamDatabase;
import com.ixrivia.libredrive.services.WidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screens as a user works them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Host host;
    /**
     * Built lazily by open, or set directly by a test that builds it from the intent MainActivity
     * started.
     */
    private PreferenceActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // This private file holds the plain settings such as map_pref, dist_pref and
        // dont_show_rate, while flags like is_premium are read through AesPrefs.
        prefs = host.app.getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        StandInBillingService.setOwned();
        host.stop();
    }

    /**
     * Index 0 is the main list itself and needs no row; indices 1 to 5 are the keys of the
     * main-list rows that open each subscreen.
     */
    private static final String[] SUBSCREENS = {null, "subscreen_usability", "subscreen_warnings",
            "subscreen_database", "subscreen_widget", "pref_screen_about"};

    /** The settings list (0) or one of its subscreens, opened from the list as a user does. */
    private PreferenceFragment open(int subscreen) {
        if (activity == null) {
            // Set before the first build, so the activity starts with do_not_ask_mail already
            // true.
            AesPrefs.putBoolean("do_not_ask_mail", true);
            activity = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        }
        // When a subscreen is showing, back returns to the main list, so the following row tap is
        // made on the list.
        if (shown() instanceof SettingsFragment2) {
            activity.onBackPressed();
            idle();
        }
        if (subscreen > 0) {
            // The tap replaces the fragment in contentSettings; shown() idles so that transaction
            // has run before the new fragment is read.
            click(shown(), SUBSCREENS[subscreen]);
        }
        return shown();
    }

    private PreferenceFragment shown() {
        // Pending fragment transactions only run when the looper is idled; without this step
        // findFragmentById could still return the previous screen.
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.contentSettings);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the row of the preference. */
    private static Preference click(PreferenceFragment f, String key) {
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Rows that are not Preferences, such as headers, are skipped; the first row whose key
            // matches is tapped with a null view at its own position.
            if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                // Idling lets the click's dialog, toast or started intent appear before the caller
                // checks it.
                idle();
                return (Preference) a.getItem(i);
            }
        }
        // A missing key fails the test and names the key.
        throw new AssertionError("no row " + key);
    }

    private static AlertDialog dialog() {
        // Returns the latest dialog of any kind, cast to AlertDialog, so it must follow the action
        // that opened it.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void pick(int item) {
        // Taps entry item in the dialog's list, so pick(1) chooses the second entry.
        dialog().getListView().performItemClick(null, item, item);
        idle();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    @Test
    public void mapTypeAndThemeChosenFromTheMainMenu() throws Exception {
        ActivityController<MainActivity> main = host.launch();
        // Menu item 1 starts the settings screen for a result, and the intent it used builds the
        // activity under test.
        shadowOf(main.get()).clickMenuItem(1);
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(PreferenceActivity.class, intent).setup().get();
        PreferenceFragment f = open(0);
        click(f, "map_pref");
        // The second entry of each list is stored as terrain for the map and light for the theme.
        pick(1);
        click(f, "theme_pref");
        pick(1);
        assertEquals("terrain", prefs.getString("map_pref", null));
        assertEquals("light", prefs.getString("theme_pref", null));
        // Changing the map type and the theme finishes settings, so the main screen can take them
        // up.
        assertTrue(activity.isFinishing());

        // Hands the settings result code back to MainActivity; host.run(300) gives it time to
        // apply the theme and the map type, which are then read through private members by
        // reflection.
        shadowOf(main.get()).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        host.run(300);
        MainActivity again = main.get();
        assertEquals(R.style.AppTheme_Light, (int) ReflectionHelpers.callInstanceMethod(again, "getThemeResId"));
        GoogleMap map = ReflectionHelpers.getField(again.getFragmentManager().findFragmentById(R.id.status_screen), "googleMap");
        assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map.getMapType());
        main.pause().stop().destroy();
    }

    @Test
    public void usabilityAndHelp() {
        PreferenceFragment main = open(0);
        // The support row starts SupportActivity.
        click(main, "support");
        assertEquals(SupportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        PreferenceFragment f = open(1);
        // Each tap flips touch_twice_exit, from true after the first tap to false after the
        // second.
        click(f, "safe_exit");
        assertTrue(AesPrefs.getBoolean("touch_twice_exit", false));
        click(f, "safe_exit");
        assertFalse(AesPrefs.getBoolean("touch_twice_exit", true));
        SharedPreferences hints = host.app.getSharedPreferences("hints", Context.MODE_PRIVATE);
        // Seeding a hint counter at 4 and the rate flag shows reset_hints clearing both: the
        // counter back to 0, dont_show_rate false and show_hints true.
        hints.edit().putInt("h_widget_closing", 4).apply();
        prefs.edit().putBoolean("dont_show_rate", true).apply();
        click(f, "reset_hints");
        assertEquals(text(R.string.to_hints_will_be_shown), ShadowToast.getTextOfLatestToast());
        assertTrue(AesPrefs.getBoolean("show_hints", false));
        assertEquals(0, hints.getInt("h_widget_closing", 4));
        assertFalse(prefs.getBoolean("dont_show_rate", true));
    }

    @Test
    public void warnings() {
        // The device's speech engine, as its installer activity shows it.
        ResolveInfo engine = new ResolveInfo();
        engine.activityInfo = new ActivityInfo();
        engine.activityInfo.packageName = "com.example.tts";
        engine.activityInfo.name = "com.example.tts.Install";
        // With this entry, the package manager resolves the speech-data install action to the
        // activity named above.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA), engine);
        PreferenceFragment f = open(2);
        Preference dist = click(f, "dist_pref");
        // The third entry stores "800", and the summary shows that value followed by the metre
        // unit string.
        pick(2);
        assertEquals("800", prefs.getString("dist_pref", null));
        assertEquals("800 " + text(R.string.m), dist.getSummary());

        Preference tone = click(f, "audio_path");
        // Choosing the fourth tone stores nothing until the positive button; then the raw resource
        // custom_2 is saved and the summary shows its title.
        pick(3);
        assertNull(prefs.getString("audio_path", null));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("android.resource://com.ixrivia.libredrive/raw/custom_2", prefs.getString("audio_path", null));
        assertEquals("Warp", tone.getSummary());

        // Voice commands ask for the microphone; a refusal leaves them off.
        CheckBoxPreference voice = (CheckBoxPreference) click(f, "voice_cmd");
        // Checking voice_cmd requests the microphone with code 13; the test answers that request
        // by hand.
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(voice.isChecked());
        click(f, "voice_cmd");
        activity.onRequestPermissionsResult(13, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(voice.isChecked());

        // Turning tts off also turns voice_cmd off in both the stored value and the checkbox, with
        // a toast saying voice recognition needs reactivating.
        click(f, "tts");
        assertFalse(prefs.getBoolean("tts", true));
        assertFalse(prefs.getBoolean("voice_cmd", true));
        assertFalse(voice.isChecked());
        assertEquals(text(R.string.to_voicerecog_needs_reactivation), ShadowToast.getTextOfLatestToast());

        click(f, "pocket");
        assertTrue(AesPrefs.getBoolean("pocket_mode", false));
    }

    @Test
    public void databaseUpdateNeedsPremiumAndResetEmptiesMobileCameras() throws Exception {
        // One mobile camera row keyed by short column names; its id 5 is what queryById checks
        // after the reset.
        Map<String, String> camera = new HashMap<>(Map.of("id", "5", "la", "48.1", "lo", "11.5",
                "ve", "1", "sp", "50", "ty", "8", "co", "0", "ne", "0", "st", "A"));
        MobCamDatabase db = new MobCamDatabase(host.app);
        db.replaceAll(List.of(camera));
        PreferenceFragment f = open(3);
        // Without premium, the update interval row is disabled.
        assertFalse(f.findPreference("solve").isEnabled());
        // The reset empties the mobile camera table and confirms it with a toast.
        click(f, "db_reset");
        assertEquals(0, db.queryById(5).getCount());
        assertEquals(text(R.string.to_mobile_database_reset_success), ShadowToast.getTextOfLatestToast());

        // Premium bought in the store opens the interval.
        StandInBillingService.setOwned("premium");
        // Building PremiumActivity while premium is owned lets the store's answer set is_premium;
        // the loop waits up to about two seconds of real time for that answer from another thread.
        Robolectric.buildActivity(PremiumActivity.class).setup();
        for (int i = 0; i < 200 && !AesPrefs.getBoolean("is_premium", false); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(AesPrefs.getBoolean("is_premium", false));
        // Opening the subscreen again builds a new fragment after is_premium is true, so solve is
        // now enabled.
        f = open(3);
        Preference solve = click(f, "solve");
        // The third entry stores "30" with a minutes summary, and the first entry shows the never
        // string.
        pick(2);
        assertEquals("30", prefs.getString("solve", null));
        assertEquals("30 " + text(R.string.min_), solve.getSummary());
        click(f, "solve");
        pick(0);
        assertEquals(text(R.string.never), solve.getSummary());
    }

    @Test
    public void widget() {
        PreferenceFragment f = open(4);
        // The widget size row starts disabled.
        assertFalse(f.findPreference("widget_sz").isEnabled());
        CheckBoxPreference auto = (CheckBoxPreference) click(f, "auto_widget");
        // The negative button leaves auto_widget off in both the checkbox and AesPrefs; the
        // positive one opens the overlay permission screen and turns it on.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(auto.isChecked());
        assertFalse(AesPrefs.getBoolean("auto_widget", true));
        click(f, "auto_widget");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(auto.isChecked());
        assertTrue(AesPrefs.getBoolean("auto_widget", false));

        // With overlay drawing allowed, a widget change can start WidgetService.
        ShadowSettings.setCanDrawOverlays(true);
        // What the seek bar hands on when the user lets go of it.
        assertTrue(ReflectionHelpers.callInstanceMethod(f.findPreference("widget_tp"), "callChangeListener",
                ReflectionHelpers.ClassParameter.from(Object.class, 30)));
        // The accepted value 30 is stored as an int under widget_tp, and WidgetService is started.
        assertEquals(30, prefs.getInt("widget_tp", 0));
        assertEquals(WidgetService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aboutEntries() {
        PreferenceFragment f = open(5);
        click(f, "rate");
        // The rate row opens the app's store page, and the contact row starts SendEmailActivity.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.ixrivia.libredrive", rate.getDataString());
        click(f, "contact");
        assertEquals(SendEmailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(f, "share_app");
        assertEquals(text(R.string.STG_T_share), shadowOf(dialog()).getTitle());
        // Each dialog is dismissed so the next dialog() call returns the new one rather than this
        // one.
        dialog().dismiss();
        click(f, "licence");
        assertEquals(text(R.string.STG_T_open_source_licenses), shadowOf(dialog()).getTitle());
        dialog().dismiss();
        click(f, "app");
        // The about dialog's text begins with the app name.
        TextView about = dialog().findViewById(R.id.app_dia_tv_01);
        assertTrue(about.getText().toString().startsWith(text(R.string.app_name)));
    }

    @Test
    public void accountPromptCountsDownAndStoresTheChosenAccount() {
        PreferenceFragment f = open(5);
        click(f, "account");
        // The positive button starts disabled and shows a countdown: 4 after 1.5 s, then enabled
        // with the OK text once 5.5 s have passed in all.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("4", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(text(R.string.OK), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // OK starts an account picker for a result; the returned name is stored under
        // user_account, and do_not_ask_mail becomes true.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.org"));
        assertEquals("driver@example.org", AesPrefs.get("user_account", ""));
        assertTrue(AesPrefs.getBoolean("do_not_ask_mail", false));
    }

    /** Eight quick taps on the version open the promo dialog; wrong codes unlock nothing. */
    @Test
    public void promoCodeRefusesWrongCodes() {
        PreferenceFragment f = open(5);
        // Seven taps open nothing; the eighth opens the promo dialog.
        for (int i = 0; i < 7; i++) {
            click(f, "version");
        }
        assertNull(ShadowAlertDialog.getLatestDialog());
        // Three wrong codes: empty, a digit string and a negative number; each closes the dialog
        // when submitted, and eight more taps follow before the next code.
        for (String code : new String[]{"", "12345", "-1"}) {
            click(f, "version");
            AlertDialog promo = dialog();
            ((EditText) promo.findViewById(R.id.etPromoCode)).setText(code);
            promo.findViewById(R.id.btnOk).performClick();
            idle();
            assertFalse(promo.isShowing());
            for (int i = 0; i < 8; i++) {
                click(f, "version");
            }
        }
        assertFalse(AesPrefs.getBoolean("is_premium", false));
        // No wrong code sets is_premium or the greddy value, and none shows the unlocked toast.
        assertNull(prefs.getString("greddy", null));
        assertNotEquals(text(R.string.to_unlocked), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumValidationShowsTheLicenceServersRefusal() throws Exception {
        PreferenceFragment f = open(5);
        click(f, "premium");
        // Tapping premium makes a validation request; the test waits up to 10000 ms for a toast,
        // which must report the refusal while is_premium stays false.
        assertTrue(host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        assertFalse(AesPrefs.getBoolean("is_premium", false));
    }
}
