/*
 * Drives the help list, the rate prompt, the premium screen, the billing-result messages and the
 * contact form under Robolectric, much as a user meets them. Each test gets a fresh Host in setUp
 * and stops it in tearDown, and the helpers all work through that host's app for strings,
 * preferences and started activities. idle advances the main looper in fake time so posted work
 * and toasts land, and premium builds PremiumActivity with the extra the main menu passes. until
 * polls the looper while store answers arrive from another thread. Store ownership is set through
 * StandInBillingService.setOwned before an activity is built, and it is emptied after every test.
 */
package com.ixrivia.libredrive.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.libredrive.Host;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Help, premium, contact and the rate prompt as a user meets them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Replaced before every test, so preferences, launch counts and started activities from one
     * test never reach the next.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @After
    public void tearDown() {
        // Empties the owned set before the host stops, so a test that marked items owned cannot
        // leave them owned for later tests.
        StandInBillingService.setOwned();
        host.stop();
    }

    private static void idle() {
        // Runs only main-looper tasks due within the next 50 ms of fake time, enough for posted UI
        // work and toasts but not for the help list's animations, which need up to a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    /** PremiumActivity as the main menu opens it, once the store has answered. */
    private PremiumActivity premium() throws Exception {
        // The extra under key "a" is the device's Settings.Secure ANDROID_ID, read through the
        // same content resolver the app uses.
        Intent intent = new Intent(host.app, PremiumActivity.class).putExtra("a",
                Settings.Secure.getString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID));
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        // Lets the store's first answer post back before the caller inspects the buttons.
        idle();
        return activity;
    }

    /** Lets the store's answers (from its own thread) arrive until the condition holds. */
    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times with a 10 ms real sleep, about two seconds in all, because the
        // answer comes from another thread and reaches the UI only when the looper is idled; the
        // last check is returned, so a timeout fails the caller's assertion instead of throwing.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        return condition.getAsBoolean();
    }

    private static int animated(ViewGroup list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Animation animation = list.getChildAt(i).getAnimation();
            // Counts only animations that are set and not yet ended, so the count is 1 while one
            // group opens or closes and 0 once it has finished.
            n += animation != null && !animation.hasEnded() ? 1 : 0;
        }
        return n;
    }

    private static String label(PremiumActivity activity, int id) {
        // Every premium button's label becomes the BOUGHT string once its item is owned, so the
        // tests read ownership from this text.
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpListsSevenGroupsThatOpenAndCloseAnimated() {
        SupportActivity help = Robolectric.buildActivity(SupportActivity.class).setup().get();
        ExpandableListView list = help.animatedListView;
        // Seven groups in all, and group 1 has five children.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        assertEquals(5, list.getExpandableListAdapter().getChildrenCount(1));
        // Two taps on group 1: the first expands it and the second collapses it, and each tap is
        // checked mid-animation and again after it ends.
        for (int tap = 0; tap < 2; tap++) {
            list.performItemClick(list.getChildAt(1), 1, 1);
            // Two single tasks start the animation without finishing it, so exactly one row is
            // animating and group 1 still counts as expanded even during the collapse.
            shadowOf(Looper.getMainLooper()).runOneTask();
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals(1, animated(list));
            assertTrue(list.isGroupExpanded(1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(0, animated(list));
            // After tap 0 the group stays open; after tap 1 it is closed.
            assertEquals(tap == 0, list.isGroupExpanded(1));
            // The row below the header is the first child's title while group 1 is open, and the
            // next group's title once it is closed.
            TextView below = list.getChildAt(2).findViewById(R.id.group_item_title);
            assertEquals(Html.fromHtml(text(tap == 0 ? R.string.support_map_sub1_title
                    : R.string.support_widget_explained_title)).toString(), below.getText().toString());
        }
        // Scrolled until group 1's header is above the screen, it still expands.
        for (int group = 2; group < 7; group++) {
            // Opening every later group makes the list long enough to scroll group 1's header off
            // the top.
            list.expandGroup(group);
        }
        list.setSelectedGroup(5);
        shadowOf(Looper.getMainLooper()).idle();
        // A first visible position past 1 means group 1's header has left the screen before
        // expandGroupAnimated is called.
        assertTrue(list.getFirstVisiblePosition() > 1);
        help.animatedListView.expandGroupAnimated(1);
        assertTrue(list.isGroupExpanded(1));
    }

    /** The rate dialog of a MainActivity started on the given launch of the app, or null. */
    private AlertDialog rateDialogAtLaunch(int launch) throws Exception {
        // Calls the application's onCreate repeatedly until AesPrefs reports the wanted launch
        // number.
        while (AesPrefs.getLaunchCounter() < launch) {
            host.app.onCreate();
        }
        // Clears dialogs recorded at earlier launches, so a null result really means this launch
        // showed nothing.
        ShadowAlertDialog.reset();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Only the dialog this MainActivity showed during setup matters, so it is torn down at
        // once; the shadow still records the dialog.
        main.pause().stop().destroy();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog titled with the rate string counts, so other dialogs at launch give null.
        return dialog != null && text(R.string.STG_T_rate_app).equals(shadowOf(dialog).getTitle().toString())
                ? dialog : null;
    }

    @Test
    public void ratePromptOnTheFifteenthLaunchUntilRatedOrRefused() throws Exception {
        // One full launch cycle runs first, before the counter is driven to the launches under
        // test.
        host.launch().pause().stop().destroy();
        SharedPreferences prefs = host.app.getSharedPreferences(".ld_config", Context.MODE_PRIVATE);
        // Launches 14 and 16 show no prompt and 15 and 30 do; the neutral button leaves
        // dont_show_rate false, while the positive one sets it, so launch 45 stays silent.
        assertNull(rateDialogAtLaunch(14));
        rateDialogAtLaunch(15).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(prefs.getBoolean("dont_show_rate", false));
        assertNull(rateDialogAtLaunch(16));
        rateDialogAtLaunch(30).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("dont_show_rate", false));
        // The positive button also starts a view of the app's store page.
        assertEquals("market://details?id=com.ixrivia.libredrive",
                shadowOf(host.app).getNextStartedActivity().getDataString());
        assertNull(rateDialogAtLaunch(45));
    }

    @Test
    public void unpaidPremiumScreenRefusesThePurchaseWithItsMessage() throws Exception {
        PremiumActivity activity = premium();
        // The thanks text stays hidden while nothing is owned.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_premium_say_thx).getVisibility());
        for (int id : new int[]{R.id.btn_premium, R.id.btn_premium_sdona, R.id.btn_premium_mdona, R.id.btn_premium_ldona}) {
            assertNotEquals(text(R.string.BOUGHT), label(activity, id));
        }
        // With nothing owned, the purchase is refused with the not-available toast, the label
        // stays unbought and the stored purchase mask stays 0.
        activity.findViewById(R.id.btn_premium).performClick();
        idle();
        assertEquals(text(R.string.to_item_not_available), ShadowToast.getTextOfLatestToast());
        assertNotEquals(text(R.string.BOUGHT), label(activity, R.id.btn_premium));
        assertEquals(0, Utils.getPurchaseMask(host.app));
    }

    /** An item the store reports owned is stored, and the stored payload shows it on the next visit. */
    @Test
    public void ownedItemShowsBoughtAndThanksAndIsKept() throws Exception {
        StandInBillingService.setOwned("m_donation");
        PremiumActivity activity = premium();
        // The label changes only once the store's answer arrives from its thread, hence the poll.
        assertTrue(until(() -> text(R.string.BOUGHT).equals(label(activity, R.id.btn_premium_mdona))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_premium_say_thx).getVisibility());
        assertNotEquals(text(R.string.BOUGHT), label(activity, R.id.btn_premium));
        // With only m_donation owned, the stored purchase mask is 4.
        assertEquals(4, Utils.getPurchaseMask(host.app));

        // With the owned set emptied and only create() run, the second screen's labels come from
        // what the first visit stored, not from a fresh store answer.
        StandInBillingService.setOwned();
        PremiumActivity again = Robolectric.buildActivity(PremiumActivity.class).create().get();
        assertEquals(text(R.string.BOUGHT), label(again, R.id.btn_premium_mdona));
        assertNotEquals(text(R.string.BOUGHT), label(again, R.id.btn_premium_sdona));
    }

    @Test
    public void billingResultChoosesItsMessage() throws Exception {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Each row pairs a result text with the toast it must give; null means no toast, as for
        // success, user cancel, already owned and the 1005 cancel.
        String[][] cases = {
                {"IabResult: Setup successful. (response: 0:OK)", null},
                {"IabResult: Unable to buy item (response: 1:User Canceled)", null},
                {"IabResult: Unable to buy item (response: 7:Item Already Owned)", null},
                {"IabResult: User canceled. (response: 1005:User cancelled)", null},
                {"IabResult: Unable to buy item (response: 3:Billing Unavailable)", text(R.string.to_billing_not_available)},
                {"IabResult: Unable to buy item (response: 8:Item not owned)", text(R.string.to_purchase_not_finished)},
                {"IabResult: x (response: 1003:Purchase signature verification failed)", text(R.string.to_purchase_not_verified)},
                {"IabResult: Failed to send intent. (response: 1004:Send intent failed)", text(R.string.to_error_while_sending)},
        };
        for (String[] c : cases) {
            // Resetting first means a null toast belongs to this case, not to an earlier one.
            ShadowToast.reset();
            PremiumActivity.handleBillingResult(activity, c[0]);
            idle();
            // The result text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // A result of no known kind is shown as it is.
        PremiumActivity.handleBillingResult(activity, "IabResult: odd (response: 9:Unknown)");
        // Response code 9 matches no known kind and falls through to a dialog holding the raw
        // result text.
        idle();
        assertEquals("IabResult: odd (response: 9:Unknown)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void contactFormHandsSubjectAndMessageToAnEmailApp() {
        SendEmailActivity form = Robolectric.buildActivity(SendEmailActivity.class).setup().get();
        // With a subject but no message, the send is refused with a toast and nothing is started.
        View send = form.findViewById(R.id.send_mail_btn_send);
        ((EditText) form.findViewById(R.id.send_mail_et_subject)).setText("Camera gone");
        send.performClick();
        idle();
        assertEquals(text(R.string.to_fill_subject_and_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.send_mail_et_message)).setText("The camera on the B2 was removed.");
        send.performClick();
        // The started activity carries the mail intent inside EXTRA_INTENT, addressed by mailto to
        // the address shown on the form.
        Intent mail = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String address = ((TextView) form.findViewById(R.id.send_mail_et_ixrivia)).getText().toString();
        assertEquals("mailto:" + address, mail.getDataString());
        assertEquals("Camera gone", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The camera on the B2 was removed.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
