/*
 * Preference screen that shows one of five settings pages, chosen by the NESTED_KEY argument from
 * newInstance, and handles item clicks by key in onPreferenceClick. Most handlers open
 * MaterialDialog lists or write flags to AesPrefs or the private ".ld_config" preferences.
 * Listener classes built with this fragment handle the dialog results through its package-private
 * fields and methods. From onResume until onPause a Handler runs PeriodicWidgetCheck every second,
 * stopping the widget service once recordTime has not been called for five seconds.
 */
package com.ixrivia.libredrive.activities.settings;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.transition.Fade;
import android.widget.EditText;

import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.andbasx.base.ToastUtils;
import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.SendEmailActivity;
import com.ixrivia.libredrive.database.MobCamDatabase;
import com.ixrivia.libredrive.services.WidgetService;
import com.ixrivia.libredrive.utils.SpeechUtils;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class SettingsFragment2 extends PreferenceFragment
        implements Preference.OnPreferenceClickListener {

    /**
     * Static, so isFragmentResumed reports the state set by whichever instance last ran onCreate,
     * onResume or onPause.
     */
    private static boolean resumed = false;

    /**
     * Display names for the bundled raw sounds custom_0 to custom_13. addCustomSounds reads
     * exactly 14 entries by index, so this array and that loop bound must stay the same length.
     */
    final private String[] soundNames = {
            "Creep", "Fix", "Warp", "Semi", "Crystal", "Fris-Bee", "Dux",
            "Platformer", "Boot", "Xonk", "Cobaine", "Elephantom", "n@h", "Boxdrop"
    };
    /**
     * Opened in onCreate on the same ".ld_config" file the PreferenceManager uses.
     * onPreferenceClick and bindPreferenceSummaryToValue read it, so they rely on onCreate having
     * run.
     */
    SharedPreferences prefs;
    String pendingPath;
    boolean playPreview;
    /**
     * Created with the instance and reposted by itself every second once onResume runs it. onPause
     * removes it from handler.
     */
    Runnable periodicRunnable = new PeriodicWidgetCheck(this);
    Handler handler;
    int selectedIndex = 0;
    /**
     * Shared summary updater that bindPreferenceSummaryToValue attaches to preferences and calls
     * once with the stored value.
     */
    Preference.OnPreferenceChangeListener preferenceChangeListener =
            new SummaryPreferenceChangeListener(this);
    /**
     * Kept in a field because SharedPreferences holds its change listeners only weakly. A local
     * would let the listener be collected while still registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    /**
     * Milliseconds of the last recordTime call. Because it starts at 0, the first idle check stops
     * the widget service unless recordTime has run within the past five seconds.
     */
    static long lastRecordedTime = 0;
    /**
     * Time of the previous version-item tap in milliseconds. The value 0.0 means no tap yet, and
     * onPreferenceClick lets such a first tap count.
     */
    private double lastVersionTapTime = 0.0;
    private int versionTapCount = 0;

    /**
     * onCreate reads NESTED_KEY to pick the page: 1 usability, 2 warnings, 3 database, 4 widget, 5
     * about. Any other value loads no preferences.
     */
    static SettingsFragment2 newInstance(int nestedKey) {
        SettingsFragment2 myFragment = new SettingsFragment2();

        Bundle args = new Bundle();
        args.putInt("NESTED_KEY", nestedKey);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Each call pushes the five second idle limit of stopWidgetIfIdle forward to now.
     */
    public static void recordTime() {
        lastRecordedTime = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before any preferences are inflated
        // below.
        getActivity().setTheme(Utils.getThemeStyle(getActivity()));
        super.onCreate(savedInstanceState);
        // Points the preferences inflated below at the private ".ld_config" file, the same file
        // prefs opens later.
        getPreferenceManager().setSharedPreferencesName(".ld_config");

        switch (getArguments().getInt("NESTED_KEY")) {
            case 2:
                addPreferencesFromResource(R.xml.pref_screen_warnings);

                // onPreferenceClick always returns true, so the list dialog built in its dist_pref
                // branch handles this item.
                findPreference("dist_pref").setOnPreferenceClickListener(this);

                Preference btChooseAlert = findPreference("audio_path");
                // The summary shows the display name stored under alarm_display_name, or stays
                // empty if none was saved.
                btChooseAlert.setSummary(AesPrefs.get("alarm_display_name", ""));
                btChooseAlert.setOnPreferenceClickListener(new AudioPickerClickListener(this, btChooseAlert));

                findPreference("voice_cmd").setOnPreferenceClickListener(this);
                findPreference("pocket").setOnPreferenceClickListener(this);

                // Asks whether any activity handles the TTS data install intent. If none resolves,
                // both speech options are unchecked, disabled and labelled as missing an engine.
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

                ResolveInfo ttsResolvInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                CheckBoxPreference tts = (CheckBoxPreference) findPreference("tts");
                CheckBoxPreference voiceCommands = (CheckBoxPreference) findPreference("voice_cmd");

                if (ttsResolvInfo == null) {
                    tts.setChecked(false);
                    voiceCommands.setChecked(false);
                    tts.setEnabled(false);
                    voiceCommands.setEnabled(false);
                    tts.setSummary(getString(R.string.STG_S_tts_not_found));
                    voiceCommands.setSummary(getString(R.string.STG_S_tts_not_found));
                }

                // When voice commands are unavailable, the box is unchecked and its click handler
                // is replaced by RecordAudioPermissionClickListener instead of this fragment.
                if (!SpeechUtils.isVoiceCommandAvailable()) {
                    voiceCommands.setChecked(false);
                    voiceCommands.setOnPreferenceClickListener(new RecordAudioPermissionClickListener(this));
                }
                break;

            case 1:
                addPreferencesFromResource(R.xml.pref_screen_usability);

                findPreference("safe_exit").setOnPreferenceClickListener(this);
                findPreference("reset_hints").setOnPreferenceClickListener(this);
                break;

            case 4:
                addPreferencesFromResource(R.xml.pref_screen_widget);

                findPreference("auto_widget").setOnPreferenceClickListener(this);
                // Drawing over other apps needs a runtime grant from Android 6.0 on. Without that
                // grant the auto widget box starts unchecked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
                    CheckBoxPreference cbAutoWidget = (CheckBoxPreference) findPreference("auto_widget");
                    cbAutoWidget.setChecked(false);
                }
                findPreference("widget_tp").setOnPreferenceChangeListener(new WidgetTransparencyChangeListener(this));

                Preference widgetSize = findPreference("widget_sz");
                // Widget size can only be changed with the is_premium flag, the same flag that
                // gates solve on the database page.
                widgetSize.setEnabled(AesPrefs.getBoolean("is_premium", false));
                widgetSize.setOnPreferenceChangeListener(new WidgetSizeChangeListener(this));
                break;

            case 3:
                addPreferencesFromResource(R.xml.pref_screen_database);

                boolean isPremium = AesPrefs.getBoolean("is_premium", false);

                Preference solve = findPreference("solve");
                solve.setEnabled(isPremium);
                solve.setOnPreferenceClickListener(this);

                findPreference("db_reset").setOnPreferenceClickListener(this);
                break;

            case 5:
                addPreferencesFromResource(R.xml.pref_screen_about);

                // Each about item gets a 24 dp icon tinted with the theme's preference icon color,
                // and its clicks go to onPreferenceClick.
                int iconColor = Utils.getPreferenceIconColor(getActivity());

                Preference shareApp = findPreference("share_app");
                shareApp.setIcon(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_share).colorRes(iconColor).sizeDp(24));
                shareApp.setOnPreferenceClickListener(this);

                Preference rate = findPreference("rate");
                rate.setIcon(new IconicsDrawable(getActivity(),
                        CommunityMaterial.Icon.cmd_star).colorRes(iconColor).sizeDp(24));
                rate.setOnPreferenceClickListener(this);

                Preference account = findPreference("account");
                account.setIcon(new IconicsDrawable(getActivity(),
                        CommunityMaterial.Icon.cmd_account).colorRes(iconColor).sizeDp(24));
                account.setOnPreferenceClickListener(this);

                Preference contact = findPreference("contact");
                contact.setIcon(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_email).colorRes(iconColor).sizeDp(24));
                contact.setOnPreferenceClickListener(this);

                Preference licence = findPreference("licence");
                licence.setIcon(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_subject).colorRes(iconColor).sizeDp(24));
                licence.setOnPreferenceClickListener(this);

                Preference version = findPreference("version");
                version.setIcon(new IconicsDrawable(getActivity(),
                        GoogleMaterial.Icon.gmd_perm_device_information).colorRes(iconColor).sizeDp(24));
                version.setOnPreferenceClickListener(this);

                Preference app = findPreference("app");
                app.setIcon(new IconicsDrawable(getActivity(),
                        CommunityMaterial.Icon.cmd_leaf).colorRes(iconColor).sizeDp(24));
                app.setOnPreferenceClickListener(this);

                Preference premium = findPreference("premium");
                premium.setIcon(new IconicsDrawable(getActivity(),
                        CommunityMaterial.Icon.cmd_trophy_variant).colorRes(iconColor).sizeDp(24));
                premium.setOnPreferenceClickListener(this);

                // With is_premium set, the premium item shows a done summary in place of the one
                // from the XML.
                if (AesPrefs.getBoolean("is_premium", false)) {
                    premium.setSummary(getString(R.string.STG_S_premium_DONE));
                }
                break;
        }

        // handler must exist before onResume, because onResume, onPause and PeriodicWidgetCheck
        // all use it.
        handler = new Handler();
        resumed = true;
        prefs = getActivity().getSharedPreferences(".ld_config", Context.MODE_PRIVATE);

        // Only the about page defines a version item, so on the other pages this lookup is null
        // and is skipped.
        Preference appVersion = findPreference("version");
        if (appVersion != null) {
            appVersion.setSummary(com.ixrivia.andbasx.system.AppUtils.getVersionName());
        }

        // Registered here and unregistered in onDestroy, so the listener follows ".ld_config"
        // changes for the whole life of the fragment.
        prefsListener = new SettingsPreferenceChangeListener(this);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    }

    static void loadSounds(Cursor cursor, List<String> soundNames, List<String> sounds, SharedPreferences.Editor editor) {
        // On an empty cursor moveToFirst leaves it after the last row, so the loop adds nothing
        // and only the existing entries are counted.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            soundNames.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));

            int soundId = cursor.getInt(cursor.getColumnIndex("_id"));
            sounds.add(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + soundId);

            cursor.moveToNext();
        }
        editor.putInt("std_sounds", soundNames.size()).apply();
    }

    /**
     * Builds two parallel lists in order: a none entry, the system notification sounds, then the
     * 14 bundled sounds. A list index means the same sound in names and uris. The saved audio_id
     * preselects the item. uris goes to AudioItemClickListener and names to
     * AudioSelectPositiveCallback, which shares this editor.
     */
    void showWarnToneDialog(Preference preference) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();

        List<String> names = new ArrayList<>();
        List<String> uris = new ArrayList<>();
        // Index 0 is always the no-tone entry, paired with the marker uri NONE.
        names.add(getString(R.string.STG_VALUE_no_warntone));
        uris.add("NONE");
        loadSounds(cursor, names, uris, editor);
        addCustomSounds(names, uris);

        String[] items = names.toArray(new String[names.size()]);

        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.STG_T_warntone))
                .listItems(false, items)
                .icon(new IconicsDrawable(getActivity(),
                        CommunityMaterial.Icon.cmd_volume_high)
                        .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                .positiveText(R.string.APPLY)
                .negativeText(R.string.CANCEL)
                .selection(sharedPreferences.getInt("audio_id", 0))
                .itemClickListener(new AudioItemClickListener(this, uris, preference))
                .buttonCallback(new AudioSelectPositiveCallback(this, editor, names))
                .show();
    }

    // The expected code changes daily, it is derived from the day of the year
    void checkPromoCode(EditText input, AlertDialog dialog) {
        // Empty input unlocks nothing, and the dialog is still dismissed below.
        if (!input.getText().toString().isEmpty()) {
            String code = input.getText().toString();
            String suffix = "";
            int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            // The suffix cycles with the day of year modulo 7, so each day value maps to one fixed
            // suffix. The remainder is always 0 to 6, so default never applies.
            switch (dayOfYear % 7) {
                case 0:
                    suffix = "_vohel";
                    break;
                case 1:
                    suffix = "_madMax";
                    break;
                case 2:
                    suffix = "_sunny";
                    break;
                case 3:
                    suffix = "_fogger";
                    break;
                case 4:
                    suffix = "_austin";
                    break;
                case 5:
                    suffix = "_gonzales";
                    break;
                case 6:
                    suffix = "_radar";
                    break;
                default:
                    break;
            }
            // The accepted input is the String hash of dayOfYear * 299 with the suffix appended,
            // written in decimal with any minus sign removed. A match stores a generateKey result
            // under greddy in ".ld_config" and sets is_premium. The premium-gated items read
            // is_premium when a page is next built.
            if (code.equals(String.valueOf((String.valueOf(dayOfYear * 299) + suffix).hashCode()).replace("-", ""))) {
                ToastUtils.toastShort(R.string.to_unlocked);
                String key = generateKey(199);
                getActivity().getSharedPreferences(".ld_config", Context.MODE_PRIVATE).edit().putString("greddy", key).apply();
                AesPrefs.putBoolean("is_premium", true);
            }
        }
        // Runs on every path, so the promo dialog closes whether the code matched, failed or was
        // empty.
        dialog.dismiss();
    }

    /**
     * Each uri names raw resource custom_i in this package, paired by index with
     * this.soundNames[i]. The bound 14 equals that array's length.
     */
    final void addCustomSounds(List<String> soundNames, List<String> sounds) {
        for (int i = 0; i < 14; i++) {
            soundNames.add(this.soundNames[i]);
            sounds.add("android.resource://" + getActivity().getPackageName() + "/raw/custom_" + i);
        }
    }

    /**
     * Wraps the app name in bold tags for Html.fromHtml in AboutDialogShowListener. The highlight
     * argument does not change the result.
     */
    String getBoldAppName(boolean highlight) {
        return "<b>" + getString(R.string.app_name) + "</b>";
    }

    /**
     * Attaches the shared summary listener, then calls it once with the stored string, or an empty
     * one if nothing is stored. This way the summary shows the saved value before any change.
     */
    void bindPreferenceSummaryToValue(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceChangeListener);
        preferenceChangeListener.onPreferenceChange(preference, prefs.getString(preference.getKey(), ""));
    }

    @Override
    public void onDestroy() {
        // Removes the listener added in onCreate, then runs a last idle check so the widget
        // service stops if recordTime is over five seconds old.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);

        stopWidgetIfIdle();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        resumed = false;
        // Removing the pending callback ends the once-a-second cycle. onResume restarts it.
        handler.removeCallbacks(periodicRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs one check immediately, which also schedules the next one a second later.
        periodicRunnable.run();
        resumed = true;
        getActivity().setTheme(Utils.getThemeStyle(getActivity()));

        // In this branch overlays are not allowed, so the expression passed to setChecked
        // evaluates to false and the box is forced off. On pages without the auto_widget item the
        // lookup is null, and the catch absorbs the resulting exception.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {
            try {
                CheckBoxPreference cbAutoWidget = (CheckBoxPreference) findPreference("auto_widget");
                cbAutoWidget.setChecked(!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.canDrawOverlays(getActivity())));

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    // Random digit sequence whose digits sum up to 199, transformed by Utils.encodePayload
    static String generateKey(int digits) {
        // Draws values from Utils.randomBetween(0, 9) while the total plus 9 stays below 199, then
        // appends the remainder. Each draw is at most 9, so the total never passes 199. When the
        // loop switches it is at least 190, so the remainder is a single digit from 1 to 9 and the
        // sum ends at exactly 199. For example, a total of 193 appends 6 and ends the loop.
        List<Integer> seed = new ArrayList<>();
        int allocated = 0;
        do {
            int g = Utils.randomBetween(0, 9);
            if (allocated + 9 < 199) {
                allocated += g;
                seed.add(g);
            } else {
                seed.add(199 - allocated);
                allocated += 199 - allocated;
            }
        } while (allocated != 199);
        // Joins the digits in order, so [9, 4, 0] becomes "940", before the string is passed to
        // Utils.encodePayload.
        String keyProv = "";
        for (Integer i : seed) {
            keyProv += i;
        }
        keyProv = Utils.encodePayload(keyProv);
        return keyProv;
    }

    /**
     * Reflects the last onCreate, onResume or onPause of any instance, since resumed is static.
     */
    public static boolean isFragmentResumed() {
        return resumed;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // For the widget items this only adds a permission dialog when overlays are not allowed.
        // The matching key branches below still run on the same click.
        if ((preference.getKey().equals("auto_widget")
                || preference.getKey().equals("widget_sz")
                || preference.getKey().equals("widget_tp"))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getActivity())) {

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.dialog_title_permission_needed)
                    .message(R.string.dialog_message_overlay_permission)
                    .positiveText(R.string.OK)
                    .negativeText(R.string.CANCEL)
                    .buttonCallback(new AutoWidgetPermissionCallback(this, preference))
                    .show();
        }

        // Preference calls its own onClick, which toggles a checkbox, before this listener runs.
        // So isChecked already holds the new state that is copied to touch_twice_exit.
        if (preference.getKey().equals("safe_exit")) {
            AesPrefs.putBoolean("touch_twice_exit",
                    ((CheckBoxPreference) findPreference("safe_exit")).isChecked());
        }

        // reset_hints is handled again further down, and both branches run on the same click.
        if (preference.getKey().equals("reset_hints")) {
            ToastUtils.toastShort(R.string.to_hints_will_be_shown);
            AesPrefs.putBoolean("show_hints", true);
        }

        if (preference.getKey().equals("share_app")) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.STG_T_share)
                    .negativeText(R.string.CANCEL)
                    .icon(new IconicsDrawable(getActivity(),
                            GoogleMaterial.Icon.gmd_share)
                            .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                    .shareAppDialog(true, getString(R.string.MSG_recommend_app))
                    .show();
        }

        if (preference.getKey().equals("dist_pref")) {

            // Finds the saved value's index in distanceArrayValues to preselect the same position
            // in distanceArray, so both arrays must list items in the same order. For example,
            // with values {"200","400"} and the default "400", selectedPos is 1. If nothing
            // matches, selectedPos ends equal to the array length.
            String value = prefs.getString("dist_pref", "400");
            String[] distances = getResources().getStringArray(R.array.distanceArrayValues);
            int selectedPos = 0;
            for (String s : distances) {
                if (s.equals(value)) {
                    break;
                }
                selectedPos++;
            }

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.STG_T_catchment_area)
                    .listItems(true, getActivity().getResources().getStringArray(R.array.distanceArray))
                    .negativeText(R.string.CANCEL)
                    .selection(selectedPos)
                    .buttonCallback(new DistanceDialogCancelCallback(this))
                    .icon(new IconicsDrawable(getActivity(),
                            CommunityMaterial.Icon.cmd_select)
                            .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                    .itemClickListener(new DistancePrefClickListener(this, preference))
                    .show();
        }

        if (preference.getKey().equals("solve")) {

            // Same index search for solve against autoDbArrayValues, defaulting to "0".
            String value = prefs.getString("solve", "0");
            String[] dbArrayValues = getResources().getStringArray(R.array.autoDbArrayValues);

            int selectedPos = 0;
            for (String s : dbArrayValues) {
                if (s.equals(value)) {
                    break;
                }
                selectedPos++;
            }

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.STG_T_database_update)
                    .listItems(true, getActivity().getResources().getStringArray(R.array.autoDbArray))
                    .selection(selectedPos)
                    .icon(new IconicsDrawable(getActivity(),
                            CommunityMaterial.Icon.cmd_database)
                            .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                    .negativeText(R.string.CANCEL)
                    .buttonCallback(new NegativeDismissCallback(this))
                    .itemClickListener(new AutoDbPrefClickListener(this, preference))
                    .build().show();
        }

        if (preference.getKey().equals("db_reset")) {
            // Calls MobCamDatabase.clearAll on the calling thread, then confirms with a toast.
            new MobCamDatabase(getActivity()).clearAll();

            ToastUtils.toastShort(R.string.to_mobile_database_reset_success);
        }

        if (preference.getKey().equals("rate")) {
            String appPkg = getActivity().getPackageName();
            // Tries the market: uri first. If no activity handles it, falls back to the https
            // store page for the same package.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPkg)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg)));
            }
        }

        if (preference.getKey().equals("contact")) {

            // Fade animation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setExitTransition(new Fade());
                startActivity(new Intent(getActivity(), SendEmailActivity.class),
                        ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            } else {
                startActivity(new Intent(getActivity(), SendEmailActivity.class));
            }
        }

        if (preference.getKey().equals("licence")) {
            String[] titles = getResources().getStringArray(R.array.licensesTitles);
            String[] subtitles = getResources().getStringArray(R.array.licensesSubTitles);
            String[] content = getResources().getStringArray(R.array.licensesContents);

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.STG_T_open_source_licenses)
                    .positiveText(R.string.OK)
                    .licenseDialog(titles, subtitles, content)
                    .icon(new IconicsDrawable(getActivity(),
                            GoogleMaterial.Icon.gmd_subject)
                            .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                    .show();
        }

        if (preference.getKey().equals("premium")) {

            // Sends the three parts joined together as the mk= parameter to this url while a wait
            // dialog is shown. LoaderResultListener receives the response.
            String url = "https://license-server.example/libredrive/validate.php";
            StringBuilder sb = new StringBuilder();
            sb.append("MASTER_KEY_PART_1");
            sb.append("MASTER_KEY_PART_2");
            sb.append("MASTER_KEY_PART_3");
            new LoaderTaskUtils.Builder(getActivity(), new LoaderResultListener(this), url)
                    .addParam("mk=", sb.toString())
                    .showDialog(R.string.MULTI_please_wait, R.string.DLG_M_verifying_data_)
                    .launch();
        }

        if (preference.getKey().equals("reset_hints")) {
            // Resets the widget-closing hint counter in the separate "hints" file and re-enables
            // the other hint flags. It also clears dont_show_rate so the rating prompt can appear
            // again.
            getActivity().getSharedPreferences("hints", Context.MODE_PRIVATE).edit().putInt("h_widget_closing", 0).apply();
            AesPrefs.putBoolean("h_double_tab", true);
            AesPrefs.putBoolean("h_gps_info", true);
            AesPrefs.putBoolean("tooltip_counter", true);
            prefs.edit().putBoolean("dont_show_rate", false).apply();
        }

        if (preference.getKey().equals("version")) {
            // A tap counts if it comes within 1000 ms of the previous one, or if it is the first
            // tap. A slower tap resets the count to 0 without counting itself. For example, eight
            // quick taps starting from the first reach 8 and open the promo dialog. After a pause,
            // nine taps are needed: the slow one gives 0, then 1 to 8.
            if (lastVersionTapTime + 1000 > System.currentTimeMillis() || lastVersionTapTime == 0.0) {
                versionTapCount++;
            } else {
                versionTapCount = 0;
            }

            if (versionTapCount == 8) {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.promotion)
                        .customView(R.layout.dialog_promo)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .showListener(new PromoCodeDialogShowListener(this))
                        .show();

            }
            // One more quick tap after the dialog raises the count to 9, which is reset here to 0,
            // so eight further quick taps are needed to show it again.
            versionTapCount = versionTapCount > 8 ? 0 : versionTapCount;
            lastVersionTapTime = System.currentTimeMillis();
        }

        if (preference.getKey().equals("app")) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.STG_T_app)
                    .customView(R.layout.dialog_app)
                    .positiveText(R.string.OK)
                    .icon(new IconicsDrawable(getActivity(),
                            CommunityMaterial.Icon.cmd_leaf)
                            .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                    .showListener(new AboutDialogShowListener(this))
                    .buttonCallback(new PositiveDismissCallback(this))
                    .show();
        }

        if (preference.getKey().equals("auto_widget")) {
            // By this point the checkbox holds its new state. On Android 6.0+ without overlay
            // permission, the dialog above is shown as well.
            AesPrefs.putBoolean("auto_widget",
                    ((CheckBoxPreference) preference).isChecked());
        }

        if (preference.getKey().equals("pocket")) {
            AesPrefs.putBoolean("pocket_mode",
                    ((CheckBoxPreference) preference).isChecked());
        }

        // The cast requires the host to be PreferenceActivity from this package.
        if (preference.getKey().equals("account")) {
            ((PreferenceActivity) getActivity()).showMailPrompt(true);
        }
        // Reports every click as handled, whatever its key.
        return true;
    }

    /**
     * Stops WidgetService once more than 5000 ms have passed since recordTime. With a last record
     * at 10000, a check at 15001 stops it and one at 15000 does not. getActivity must be non-null,
     * so this needs an attached activity.
     */
    final void stopWidgetIfIdle() {
        long period = 5000;
        if (lastRecordedTime + period < System.currentTimeMillis()) {
            getActivity().stopService(new Intent(getActivity(), WidgetService.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 14, resultCode and data are ignored, and the box simply follows whether
        // overlays are allowed now.
        switch (requestCode) {
            case 14:
                CheckBoxPreference cbAutoWidget = (CheckBoxPreference) findPreference("auto_widget");
                cbAutoWidget.setChecked(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(getActivity()));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CheckBoxPreference voiceCommands = (CheckBoxPreference) findPreference("voice_cmd");
        switch (requestCode) {
            case 13:
                // The box is checked only when the first result is a grant. An empty result array
                // counts as denied.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    voiceCommands.setChecked(true);
                } else {
                    voiceCommands.setChecked(false);
                }
                break;
        }
    }
}
