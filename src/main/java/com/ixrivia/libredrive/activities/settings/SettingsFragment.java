/*
 * Top-level settings list. It loads main_preferences, gives eight preferences a 24dp icon in the
 * theme's colour and routes their clicks. Four subscreen keys and the about key ask the host,
 * through SubscreenListener, to open numbered subscreens. The support key starts SupportActivity
 * for a result. The theme and map keys open single-choice dialogs whose listeners write to the
 * .ld_config preferences. onAttach must run before any click, since it sets the listener that
 * onPreferenceClick uses.
 */
package com.ixrivia.libredrive.activities.settings;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.transition.Fade;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.activities.SupportActivity;
import com.ixrivia.libredrive.utils.Utils;
import com.ixrivia.materialdialog.MaterialDialog;

public final class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Set in onAttach; the host activity must implement SubscreenListener or attaching fails.
     */
    private SubscreenListener listener;

    /**
     * Package-private so MapTypeClickListener can write the chosen map type through it.
     */
    SharedPreferences preferences;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing here means a host without openSubscreen crashes at attach time rather than on
        // the first click.
        if (!(activity instanceof SubscreenListener)) {
            throw new IllegalStateException("Owner must implement URLCallback interface");
        }

        listener = (SubscreenListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_preferences);

        // ThemeClickListener and MapTypeClickListener write to this same file.
        preferences = getActivity().getSharedPreferences(".ld_config", Context.MODE_PRIVATE);

        // One colour resource id shared by every icon below.
        int color = Utils.getPreferenceIconColor(getActivity());

        // findPreference returns null for a key absent from main_preferences. Every key used below
        // must exist in that XML, or the next line throws NullPointerException.
        final Preference subscreenUsability = findPreference("subscreen_usability");
        subscreenUsability.setOnPreferenceClickListener(this);
        subscreenUsability.setIcon(
                new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_cursor_pointer)
                        .colorRes(color).sizeDp(24));

        final Preference subscreenAutowarn = findPreference("subscreen_warnings");
        subscreenAutowarn.setOnPreferenceClickListener(this);
        subscreenAutowarn.setIcon(
                new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_volume_high)
                        .colorRes(color).sizeDp(24));

        final Preference subscreenDatabase = findPreference("subscreen_database");
        subscreenDatabase.setOnPreferenceClickListener(this);
        subscreenDatabase.setIcon(
                new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_database)
                        .colorRes(color).sizeDp(24));

        final Preference subscreenWidget = findPreference("subscreen_widget");
        subscreenWidget.setOnPreferenceClickListener(this);
        subscreenWidget.setIcon(
                new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_layers)
                        .colorRes(color).sizeDp(24));

        final Preference themePref = findPreference("theme_pref");
        themePref.setOnPreferenceClickListener(this);
        themePref.setIcon(
                new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_brush)
                        .colorRes(color).sizeDp(24));

        final Preference mapPref = findPreference("map_pref");
        mapPref.setOnPreferenceClickListener(this);
        mapPref.setIcon(
                new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_map)
                        .colorRes(color).sizeDp(24));

        final Preference prefScreenSupport = findPreference("support");
        prefScreenSupport.setOnPreferenceClickListener(this);
        prefScreenSupport.setIcon(
                new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_help_circle)
                        .colorRes(color).sizeDp(24));

        final Preference prefScreenAbout = findPreference("pref_screen_about");
        prefScreenAbout.setOnPreferenceClickListener(this);
        prefScreenAbout.setIcon(
                new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_information_outline)
                        .colorRes(color).sizeDp(24));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key checks are separate ifs rather than else-if chains, but each key matches at most
        // one of them. Any unknown key falls through to return false.
        if (preference.getKey().equals("subscreen_usability")) {
            // Subscreen numbers map as 1 usability, 2 warnings, 3 database, 4 widget and 5 about.
            listener.openSubscreen(1);
        }

        if (preference.getKey().equals("subscreen_warnings")) {
            listener.openSubscreen(2);
        }

        if (preference.getKey().equals("subscreen_database")) {
            listener.openSubscreen(3);
        }

        if (preference.getKey().equals("subscreen_widget")) {
            listener.openSubscreen(4);
        }

        if (preference.getKey().equals("support")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setExitTransition(new Fade());
                // Request code 182. The call goes through the fragment, so the fragment's own
                // onActivityResult receives the answer.
                startActivityForResult(new Intent(getActivity(), SupportActivity.class), 182,
                        ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            } else {
                startActivityForResult(new Intent(getActivity(), SupportActivity.class), 182);
            }
        }

        if (preference.getKey().equals("pref_screen_about")) {
            listener.openSubscreen(5);
        }

        if (preference.getKey().equals("theme_pref")) {
            // A second handle on the same .ld_config file as the field, handed to
            // ThemeClickListener.
            final SharedPreferences prefs = getActivity().getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
            // Any stored theme other than "dark" preselects item 1, so the list must have dark
            // first. For example, "light" gives 1 and a missing value defaults to "dark", giving
            // 0.
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.STG_T_theme)
                    .listItemsSingleSelection(true, getActivity().getResources().getStringArray(R.array.themesArray))
                    .negativeText(R.string.CANCEL)
                    .selection((prefs.getString("theme_pref", "dark").equals("dark")) ? 0 : 1)
                    .buttonCallback(new ThemeDialogCancelCallback(this))
                    .icon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_brush)
                            .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                    .itemClickListener(new ThemeClickListener(this, prefs))
                    .show();
        }

        if (preference.getKey().equals("map_pref")) {

            int selection;

            // Maps the stored map type to its list index; for example, "satellite" gives 2. A
            // missing or unknown value falls back to 0, the same as "normal", so this order must
            // match mapArray and mapArrayValues.
            switch (preferences.getString("map_pref", "normal")) {
                case "normal":
                    selection = 0;
                    break;
                case "terrain":
                    selection = 1;
                    break;
                case "satellite":
                    selection = 2;
                    break;
                case "hybrid":
                    selection = 3;
                    break;
                default:
                    selection = 0;
                    break;
            }

            new MaterialDialog.Builder(getActivity())
                    .title(R.string.STG_T_map_type)
                    .listItems(true, getActivity().getResources().getStringArray(R.array.mapArray))
                    .negativeText(R.string.CANCEL)
                    .icon(new IconicsDrawable(getActivity(), GoogleMaterial.Icon.gmd_map)
                            .colorRes(Utils.getDialogIconColor(getActivity())).sizeDp(20))
                    .buttonCallback(new MapDialogCancelCallback(this))
                    .selection(selection)
                    .itemClickListener(new MapTypeClickListener(this))
                    .show();
        }
        // Returning false leaves the click unhandled, so the preference's default click handling
        // can still run.
        return false;
    }
}
