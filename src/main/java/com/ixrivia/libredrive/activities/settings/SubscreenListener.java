package com.ixrivia.libredrive.activities.settings;

/**
 * Implemented by PreferenceActivity, which passes the number to SettingsFragment2.newInstance;
 * SettingsFragment sends 1 to 5.
 */
public interface SubscreenListener {

    /**
     * This is used to route the user from the main screen to the specific settings pages (fragments).
     *
     * @param subscreen Which page will be shown (below)
     *                  1 - Usability
     *                  2 - Warnings
     *                  3 - Database
     *                  4 - Widget
     *                  5 - About
     * @see com.ixrivia.libredrive.activities.settings.SettingsFragment2
     */
    void openSubscreen(int subscreen);
}
