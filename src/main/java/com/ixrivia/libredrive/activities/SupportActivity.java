/*
 * Shows a help screen. onCreate applies the app theme, reads the accent colour attribute, sets up
 * the toolbar and then builds a fixed list of seven help groups. setupListEntries turns string
 * resources into GroupItem and ChildItem objects, hands them to a SupportListAdapter and attaches
 * that adapter to the animated expandable list. A static flag follows onResume and onPause, so
 * other code can ask whether this screen is in front.
 */
package com.ixrivia.libredrive.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import com.ixrivia.andbasx.base.Loader;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.AnimatedExpandableListView;
import com.ixrivia.libredrive.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SupportActivity extends AppCompatActivity {
    
    /**
     * Static, so every instance of this activity shares one flag, and callers can read it without
     * holding an instance; it starts false until the first onResume.
     */
    private static boolean resumed = false;
    /**
     * Accent colour read in onCreate before setupListEntries runs. It is passed as a format
     * argument to the help strings that take one.
     */
    private int highLightColor = 0;
    AnimatedExpandableListView animatedListView;
    
    /**
     * Returns the last value written by onResume or onPause of any instance.
     */
    static boolean isInForeground() {
        return resumed;
    }
    
    /**
     * Wraps the base context with Calligraphy before it is attached, so the library's font
     * handling applies to the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated layout and
        // the accent attribute read below both come from the chosen theme.
        setTheme(Utils.getThemeStyle(this));
        super.onCreate(savedInstanceState);
    
        // Must stay after setTheme and before setupListEntries, which formats strings with this
        // value.
        highLightColor =
                Loader.getAttr(SupportActivity.this, R.attr.td_accent_color);
        
        setContentView(R.layout.activity_support);
    
        // define toolbar
        Toolbar toolbar = ((Toolbar) findViewById(R.id.toolbar));
    
        // setSupportActionBar is called even if the lookup returned null; only the title colour
        // step below is guarded.
        setSupportActionBar(toolbar);
    
        if (toolbar != null) {
            // The title colour is a resource id that Utils picks for the current theme.
            toolbar.setTitleTextColor(getResources().getColor(Utils.getToolbarTitleColor(this)));
        }
        
        // Runs after setContentView, because it looks up the list view in the inflated layout.
        setupListEntries();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause, so isInForeground reports false while another screen covers this one.
        resumed = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }
    
    
    /**
     * Builds seven groups in the fixed order FAQs, map, widget, settings, speech, legal and
     * requirements. Children are added in the order they appear on screen, and the groups are then
     * bound to the list. Strings given highLightColor are formatted with that int; the others are
     * read as plain resources.
     */
    private void setupListEntries() {
    
        // 1 TOP element
        // 1.1 TOP_ELM_subelement
        // ..
        // 2 second element
        // ..
    
    
        final List<GroupItem> items = new ArrayList<>();
    
        // FAQs
        // Map explained
        // Widget explained
        // Settings explained
        
        for (int i = 0; i < 7; ++i) {
            // A new group on each pass, so each index adds exactly one entry to items.
            GroupItem groupItem = new GroupItem();
    
            // Every index from 0 to 6 has a case, so every group gets a title and at least two
            // children except the FAQ group, which gets one.
            switch (i) {
                // FAQs
                case 0:
                    groupItem.title = getString(R.string.support_faqs_title);
                    
                    // The FAQ group holds a single entry, taken from the sub5 resources.
                    ChildItem item16 = new ChildItem(getString(R.string.support_faqs_sub5_title),
                            getString(R.string.support_faqs_sub5_msg, highLightColor));
                    groupItem.children.add(item16);
                    
                    
                    break;
                // Map explained
                case 1:
                    groupItem.title = getString(R.string.support_map_explained_title);
    
                    ChildItem item = new ChildItem(getString(R.string.support_map_sub1_title),
                            getString(R.string.support_map_sub1_msg, highLightColor));
                    groupItem.children.add(item);
    
                    ChildItem item2 = new ChildItem(getString(R.string.support_map_sub2_title),
                            getString(R.string.support_map_sub2_msg, highLightColor));
                    groupItem.children.add(item2);
    
                    ChildItem item2a = new ChildItem(getString(R.string.support_map_sub2a_title),
                            getString(R.string.support_map_sub2a_msg, highLightColor));
                    groupItem.children.add(item2a);
                    
                    // Added before sub3, so the map group lists sub1, sub2, sub2a, sub4 and then
                    // sub3; the order of add calls is the order on screen.
                    ChildItem item4 = new ChildItem(getString(R.string.support_map_sub4_title),
                            getString(R.string.support_map_sub4_msg, highLightColor));
                    groupItem.children.add(item4);
    
                    ChildItem item3 = new ChildItem(getString(R.string.support_map_sub3_title),
                            getString(R.string.support_map_sub3_msg, highLightColor));
                    groupItem.children.add(item3);
    
    
                    
                    break;
                
                   // Widget explained
                case 2:
                    groupItem.title = getString(R.string.support_widget_explained_title);
    
                    // The first two widget messages are read without the highLightColor argument.
                    ChildItem item5 = new ChildItem(getString(R.string.support_widget_sub1_title),
                            getString(R.string.support_widget_sub1_msg));
                    groupItem.children.add(item5);
    
    
                    ChildItem item6 = new ChildItem(getString(R.string.support_widget_sub2_title),
                            getString(R.string.support_widget_sub2_msg));
                    groupItem.children.add(item6);
    
    
                    // As in the map group, sub4 comes before sub3, giving the order sub1, sub2,
                    // sub4, sub3, sub5.
                    ChildItem item8 = new ChildItem(getString(R.string.support_widget_sub4_title),
                            getString(R.string.support_widget_sub4_msg, highLightColor));
                    groupItem.children.add(item8);
    
                    ChildItem item7 = new ChildItem(getString(R.string.support_widget_sub3_title),
                            getString(R.string.support_widget_sub3_msg, highLightColor));
                    groupItem.children.add(item7);
    
                    
                    ChildItem item9 = new ChildItem(getString(R.string.support_widget_sub5_title),
                            getString(R.string.support_widget_sub5_msg, highLightColor));
                    groupItem.children.add(item9);
                    
                    break;
                
                // Settings explained
                case 3:
                    groupItem.title = getString(R.string.support_settings_explained_title);
    
                    ChildItem item10 = new ChildItem(getString(R.string.support_settings_expl_radius_title),
                            getString(R.string.support_settings_expl_radius_msg));
                    groupItem.children.add(item10);
    
                    ChildItem item11 = new ChildItem(getString(R.string.support_settings_expl_autodbupd_title),
                            getString(R.string.support_settings_expl_autodbupd_msg));
                    groupItem.children.add(item11);
                    break;
    
    
                // speech
                case 4:
                    groupItem.title = getString(R.string.support_speech_title);
    
                    ChildItem item12 = new ChildItem(getString(R.string.support_speech_sub1_out_title),
                            getString(R.string.support_speech_sub1_out_msg));
                    groupItem.children.add(item12);
    
    
                    ChildItem item13 = new ChildItem(getString(R.string.support_speech_sub2_in_title),
                            getString(R.string.support_speech_sub2_in_msg, highLightColor));
                    groupItem.children.add(item13);
                    break;
    
                // settings Legal
                case 5:
                    groupItem.title = getString(R.string.support_settings_legal_title);
    
                    ChildItem item14 = new ChildItem(getString(R.string.support_settings_legal_sub1_title),
                            getString(R.string.support_settings_legal_sub1_msg));
                    groupItem.children.add(item14);
    
                    ChildItem item15 = new ChildItem(getString(R.string.support_settings_legal_sub2_title),
                            getString(R.string.support_settings_legal_sub2_msg));
                    groupItem.children.add(item15);
                    
                    break;
    
                // requirement
                case 6:
                    groupItem.title = getString(R.string.support_requirement_title);
    
                    ChildItem item_a = new ChildItem(getString(R.string.support_requirement_sub1_title),
                            getString(R.string.support_requirement_sub1_msg));
                    groupItem.children.add(item_a);
    
                    ChildItem item_b = new ChildItem(getString(R.string.support_requirement_sub2_title),
                            getString(R.string.support_requirement_sub2_msg));
                    groupItem.children.add(item_b);
    
                    ChildItem item_c = new ChildItem(getString(R.string.support_requirement_sub3_title),
                            getString(R.string.support_requirement_sub3_msg));
                    groupItem.children.add(item_c);
    
                    // Reads the locale from the current resource configuration.
                    Locale locale = getResources().getConfiguration().locale;
                    new StringBuilder("setupListEntries ").append(locale);
                    
                    // Compares only the country part. A de_AT locale gives AT and gets no privacy
                    // entry, while en_DE matches DE and does, so the requirements group has four
                    // children instead of three.
                    if (locale.getCountry().equals(Locale.GERMANY.getCountry())) {
    
                        ChildItem private_german = new ChildItem(getString(R.string.support_privacy_title),
                                getString(R.string.support_privacy_msg));
                        groupItem.children.add(private_german);
                    }
                    
                    break;
    
            }
            // Added after the switch, so the groups keep index order from 0 to 6.
            items.add(groupItem);
        }
    
        // The adapter gets its LayoutInflater from this activity's context.
        final SupportListAdapter adapter = new SupportListAdapter(this, this);
    
        // The groups must be set before the adapter is attached, because the adapter's counts and
        // lookups read this list directly and it starts out null.
        adapter.setGroups(items);
        
        animatedListView = ((AnimatedExpandableListView) findViewById(R.id.list_view_animated));
    
        // If the layout has no such view, no list is shown and no click listener is set.
        if (animatedListView != null) {
            animatedListView.setAdapter(adapter);
            
            // Group clicks go to a SupportGroupClickListener, which is given this activity.
            animatedListView.setOnGroupClickListener(
                    new SupportGroupClickListener(this));
        }
    
    }
    
}
