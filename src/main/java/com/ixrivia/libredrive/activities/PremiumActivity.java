/*
 * Shows the purchase screen for a premium unlock and three donation tiers, and drives in-app
 * billing through BillingHelper. onCreate decodes the stored purchase bitmask into the four bought
 * flags and saves each owned item again as a scrambled payload in the ".ld_config" preferences. It
 * then marks the bought buttons and starts billing setup with a PremiumSetupListener. Button
 * clicks launch the purchase flow with a payload taken from the launching intent, and results come
 * back through onActivityResult into the helper. The static package-private helpers give classes
 * in this package that hold an activity reference access to its private methods.
 */
package com.ixrivia.libredrive.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.billing.BillingHelper;
import com.ixrivia.libredrive.billing.InventoryQueryListener;
import com.ixrivia.libredrive.billing.Purchase;
import com.ixrivia.libredrive.billing.PurchaseFinishedListener;
import com.ixrivia.libredrive.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PremiumActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Product ids handed to launchPurchaseFlow by onClick, one per button.
     */
    static final String SKU_PREMIUM = "premium";
    static final String SKU_SMALL_DONATION = "s_donation";
    static final String SKU_MEDIUM_DONATION = "m_donation";
    static final String SKU_LARGE_DONATION = "l_donation";
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Created in onCreate, then disposed and set to null in onDestroy, so null means the helper
     * was not yet created or was already released.
     */
    BillingHelper billing;
    /**
     * Bought flags filled in onCreate from the purchase mask and read by updateButtons to lock the
     * matching buttons; being package-private, classes in this package can also change them.
     */
    boolean greddyBought  = false;
    boolean mDonationBought = false;
    boolean sDonationBought = false;
    boolean lDonationBought = false;

    private TextView thanksText;

    /**
     * Sent as the payload of every purchase flow and compared in verifyDeveloperPayload; onCreate
     * replaces it with the first three characters of the intent extra "a" when that extra exists.
     */
    String developerPayload = "YOUR_DEVELOPER_PAYLOAD";

    /**
     * Static, so all instances share it: onResume sets it, onPause clears it, and isInForeground
     * exposes it to the package.
     */
    private static boolean inForeground = false;
    private Button premiumButton = null;
    private Button sDonationButton = null;
    private Button mDonationButton = null;
    private Button lDonationButton = null;

    /**
     * Both listeners are built with this activity when it is constructed; the purchase listener is
     * passed to every launchPurchaseFlow call.
     */
    InventoryQueryListener inventoryListener = new PremiumInventoryListener(this);
    private PurchaseFinishedListener purchaseListener = new PremiumPurchaseListener(this);

    static boolean isInForeground() {
        return inForeground;
    }

    /**
     * Zerlegt den Code in zufällige Ziffern, deren Summe den Code ergibt, und verschlüsselt die
     * aneinandergereihten Ziffern.
     */
    private static String generatePayload(int purchaseCode) {
        List<Integer> shredded = new ArrayList<>();
        int stelle = 0;
        do {
            int rand = Utils.randomBetween(0, 9);
            // While the running sum is more than 9 below the code, a random piece is added;
            // otherwise the exact remainder is appended, which ends the loop. With randomBetween
            // in 0..9 the remainder is 1 to 9, so every piece is one digit. Example for 12: stelle
            // 0, 0+9<12, rand 5 gives stelle 5; 5+9<12 fails, so 7 is appended, giving "57". A
            // code of 9 or less yields just that one number.
            if ((stelle + 9) < purchaseCode) {
                stelle = stelle + rand;
                shredded.add(rand);
            } else {
                shredded.add(purchaseCode - stelle);
                stelle = stelle + (purchaseCode - stelle);
            }
        } while (stelle != purchaseCode);
        // Concatenating the pieces gives a digit string whose digits sum to purchaseCode, and
        // Utils.encodePayload turns it into the stored value.
        String founded = "";
        for (Integer add : shredded) {
            founded = founded + add;
        }
        return Utils.encodePayload(founded);
    }

    /**
     * Stores a newly generated payload under the key for the code: 199 "greddy", 197 "s_dona", 193
     * "m_dona", 191 "l_dona"; any other code writes nothing. Because the pieces are random,
     * repeated calls for the same code store different strings.
     */
    private void savePurchase(int code) {
        // Mode 0 equals Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = getSharedPreferences(".ld_config", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String payload;
        switch (code) {
            case 199:
                payload = generatePayload(199);

                editor.putString("greddy", payload);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the UI thread does not block.
                editor.apply();
                break;
            case 197:
                payload = generatePayload(197);
                editor.putString("s_dona", payload);
                editor.apply();
                break;
            case 193:
                payload = generatePayload(193);
                editor.putString("m_dona", payload);
                editor.apply();
                break;
            case 191:
                payload = generatePayload(191);
                editor.putString("l_dona", payload);
                editor.apply();
                break;
        }
    }

    /**
     * Lets package classes holding an activity reference record a purchase through the private
     * savePurchase.
     */
    static void storePurchase(PremiumActivity activity, int code) {
        activity.savePurchase(code);
    }

    /**
     * Zeigt zum Ergebnis einer Billing-Anfrage die passende Meldung; Erfolg, Abbruch und bereits
     * gekaufte Artikel bleiben ohne Meldung.
     */
    static void handleBillingResult(PremiumActivity activity, String result) {
        // Success, both cancel spellings and already-owned results end here silently. The rest are
        // matched by substring in order, so a result must contain the exact code-and-text fragment
        // to get its toast. For example, "1004:Send intent failed" gives to_error_while_sending,
        // and anything unmatched is shown verbatim through showMessage.
        if (!result.contains("0:OK") && !result.contains("1:User Canceled")
                && !result.contains("7:Item Already Owned")
                && !result.contains("1005:User cancelled")) {
            if (result.contains("2:Unknown")) {
                Utils.showLongToast(activity, R.string.to_error_occurred);
            } else if (result.contains("3:Billing Unavailable")) {
                Utils.showLongToast(activity, R.string.to_billing_not_available);
            } else if (result.contains("4:Item unavailable")) {
                Utils.showLongToast(activity, R.string.to_item_not_available);
            } else if (result.contains("5:Developer Error")) {
                Utils.showLongToast(activity, R.string.to_error_occurred);
            } else if (result.contains("6:Error")) {
                Utils.showLongToast(activity, R.string.to_error_occurred);
            } else if (result.contains("8:Item not owned")) {
                Utils.showLongToast(activity, R.string.to_purchase_not_finished);
            } else if (result.contains("1001:Remote exception during initialization")) {
                Utils.showLongToast(activity, R.string.to_server_report_error_init);
            } else if (result.contains("1002:Bad response received")) {
                Utils.showLongToast(activity, R.string.to_error_occurred);
            } else if (result.contains("1003:Purchase signature")) {
                Utils.showLongToast(activity, R.string.to_purchase_not_verified);
            } else if (result.contains("1004:Send intent failed")) {
                Utils.showLongToast(activity, R.string.to_error_while_sending);
            } else if (result.contains("1006:Unknown purchase response")) {
                Utils.showLongToast(activity, R.string.to_unknown_response);
            } else if (result.contains("1007:Missing token")) {
                Utils.showLongToast(activity, R.string.to_error_occurred);
            } else if (result.contains("1008:Unknown error")) {
                Utils.showLongToast(activity, R.string.to_error_occurred);
            } else if (result.contains("1009:Subscriptions not available")) {
                Utils.showLongToast(activity, R.string.to_subscription_not_available);
            } else if (result.contains("1010:Invalid consumption attempt")) {
                Utils.showLongToast(activity, R.string.to_product_not_consumable);
            } else {
                activity.showMessage(result);
            }
        }
    }

    /**
     * A purchase passes only if its payload equals the current developerPayload exactly; a null
     * payload from getDeveloperPayload() would throw here.
     */
    static boolean verifyDeveloperPayload(PremiumActivity activity, Purchase purchase) {
        return purchase.getDeveloperPayload().equals(activity.developerPayload);
    }

    static void showAlert(PremiumActivity activity, String message) {
        activity.showMessage(message);
    }

    /**
     * Builds a plain alert whose single neutral OK button has a null listener, so pressing it only
     * dismisses the dialog.
     */
    private void showMessage(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton(getString(R.string.OK), null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Any bought item reveals the thanks text, and each bought item's button is relabelled BOUGHT,
     * made unclickable and restyled. Nothing is hidden or re-enabled here, so a flag set back to
     * false leaves its button unchanged. The button fields must already be set by onCreate, or a
     * true flag dereferences null.
     */
    final void updateButtons() {
        thanksText = (TextView) findViewById(R.id.tv_premium_say_thx);

        if (greddyBought || sDonationBought || mDonationBought || lDonationBought) {
            thanksText.setVisibility(View.VISIBLE);
        }

        if (greddyBought) {
            premiumButton.setTextSize(16);
            premiumButton.setText(getString(R.string.BOUGHT));
            premiumButton.setClickable(false);
            premiumButton.setBackgroundResource((R.drawable.nice_button));
        }

        if (sDonationBought) {
            sDonationButton.setTextSize(16);
            sDonationButton.setText(getString(R.string.BOUGHT));
            sDonationButton.setClickable(false);
            sDonationButton.setBackgroundResource((R.drawable.nice_button));
        }

        if (mDonationBought) {
            mDonationButton.setTextSize(16);
            mDonationButton.setText(getString(R.string.BOUGHT));
            mDonationButton.setClickable(false);
            mDonationButton.setBackgroundResource((R.drawable.nice_button));
        }

        if (lDonationBought) {
            lDonationButton.setTextSize(16);
            lDonationButton.setText(getString(R.string.BOUGHT));
            lDonationButton.setClickable(false);
            lDonationButton.setBackgroundResource((R.drawable.nice_button));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result reaches super only when the helper exists and did not claim it; after onDestroy
        // nulls billing, results are not forwarded.
        if (billing != null && !billing.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {
        // All four buttons send the same payload and request code 10001, so only the SKU tells
        // them apart.
        String randomCode = developerPayload;
        switch (v.getId()) {
            case R.id.btn_premium: {
                billing.launchPurchaseFlow(
                        this,
                        SKU_PREMIUM,
                        10001,
                        purchaseListener,
                        randomCode);
                break;
            }
            case R.id.btn_premium_sdona: {
                billing.launchPurchaseFlow(
                        this,
                        SKU_SMALL_DONATION,
                        10001,
                        purchaseListener,
                        randomCode);
                break;
            }
            case R.id.btn_premium_mdona: {
                billing.launchPurchaseFlow(
                        this,
                        SKU_MEDIUM_DONATION,
                        10001,
                        purchaseListener,
                        randomCode);
                break;
            }
            case R.id.btn_premium_ldona: {
                billing.launchPurchaseFlow(
                        this,
                        SKU_LARGE_DONATION,
                        10001,
                        purchaseListener,
                        randomCode);
                break;
            }
            default:
                break;
        }
        // Runs right after the flow is launched, so it reflects the flags as they stand now rather
        // than the outcome of this purchase.
        updateButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(Utils.getThemeStyle(this));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        if (tb != null) {
            tb.setTitleTextColor(getResources().getColor(Utils.getToolbarTitleColor(this)));
        }

        // The thanks text starts hidden; updateButtons shows it once any flag is true.
        thanksText = (TextView) findViewById(R.id.tv_premium_say_thx);
        thanksText.setVisibility(View.GONE);

        premiumButton = (Button) findViewById(R.id.btn_premium);
        sDonationButton = (Button) findViewById(R.id.btn_premium_sdona);
        mDonationButton = (Button) findViewById(R.id.btn_premium_mdona);
        lDonationButton = (Button) findViewById(R.id.btn_premium_ldona);

        // Bitmaske der Käufe: 8 = große, 4 = mittlere, 2 = kleine Spende, 1 = Premium
        int payload = Utils.getPurchaseMask(this);

        // Bits are peeled from high to low, and payload / 8 == 1 holds for 8..15. Example mask 13:
        // 13/8 = 1 marks the large donation and leaves 5; 5/4 = 1 marks medium and leaves 1; 1/2 =
        // 0 skips small; 1 == 1 marks premium. A mask of 16 or more, or a negative one, marks
        // nothing.
        if (payload / 8 == 1) {
            payload = payload - 8;
            lDonationBought = true;
            // Each owned item is saved again on every create, replacing its stored payload with a
            // new random one.
            savePurchase(191);
        }

        if (payload / 4 == 1) {
            payload = payload - 4;
            mDonationBought = true;
            savePurchase(193);
        }

        if (payload / 2 == 1) {
            payload = payload - 2;
            sDonationBought = true;
            savePurchase(197);
        }

        if (payload == 1) {
            greddyBought = true;
            savePurchase(199);
        }

        // Must come after the button lookups above, since updateButtons dereferences those fields.
        updateButtons();

        Bundle extras = getIntent().getExtras();
        String aId = null;
        if (extras != null) {
            aId = extras.getString("a");
        }

        // Missing extras or a missing "a" leave aId null; the NullPointerException is caught and
        // developerPayload keeps its initial value. A value shorter than three characters throws
        // StringIndexOutOfBoundsException, which this catch does not handle.
        try {
            developerPayload = aId.substring(0, 3);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Setup starts last, after the flags and payload are ready, and its outcome goes to
        // PremiumSetupListener.
        billing = new BillingHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billing.startSetup(new PremiumSetupListener(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null after dispose keeps onActivityResult from using the released
        // helper.
        if (billing != null) {
            billing.dispose();
            billing = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForeground = true;
    }
}
