/*
 * Turns the result of an inventory query into PremiumActivity's four bought flags: premium plus
 * small, medium and large donations. Each SKU is checked in two passes, first through the queried
 * Inventory and then through the billing service's list of owned items. In both passes a purchase
 * counts only if verifyDeveloperPayload accepts it, and each accepted one is passed to
 * storePurchase with a fixed per-SKU code. The callback ends with updateButtons so the UI follows
 * the flags.
 */
package com.ixrivia.libredrive.activities;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.ixrivia.aespreferences.AesPrefs;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.billing.IabResult;
import com.ixrivia.libredrive.billing.Inventory;
import com.ixrivia.libredrive.billing.InventoryQueryListener;
import com.ixrivia.libredrive.billing.Purchase;

final class PremiumInventoryListener implements InventoryQueryListener {

    private PremiumActivity premiumActivity;

    PremiumInventoryListener(PremiumActivity activity) {
        this.premiumActivity = activity;
    }

    @Override
    public void onInventoryFinished(IabResult result, Inventory inventory) {
        // With a null billing field the whole callback does nothing, including the button update.
        if (premiumActivity.billing != null) {

            // On failure the flags keep their previous values and updateButtons is not called.
            if (result.isFailure()) {
                PremiumActivity.showAlert(premiumActivity, premiumActivity.getString(R.string.purchase_error) + ": " + result);
                return;
            }

            Purchase premiumPurchase = inventory.getPurchase(PremiumActivity.SKU_PREMIUM);
            // A missing purchase, or one whose payload is rejected, sets the flag to false. This
            // first pass can therefore clear a flag that was set earlier.
            premiumActivity.greddyBought = premiumPurchase != null && PremiumActivity.verifyDeveloperPayload(premiumActivity, premiumPurchase);
            if (premiumActivity.greddyBought) {
                // Codes pair with SKUs as premium 199, small 197, medium 193 and large 191. The
                // same pairs are used in the loop below and in PremiumPurchaseListener.
                PremiumActivity.storePurchase(premiumActivity, 199);
            }

            Purchase sDoPurchase = inventory.getPurchase(PremiumActivity.SKU_SMALL_DONATION);
            premiumActivity.sDonationBought = sDoPurchase != null && PremiumActivity.verifyDeveloperPayload(premiumActivity, sDoPurchase);
            if (premiumActivity.sDonationBought) {
                PremiumActivity.storePurchase(premiumActivity, 197);
            }

            Purchase mDoPurchase = inventory.getPurchase(PremiumActivity.SKU_MEDIUM_DONATION);
            premiumActivity.mDonationBought = mDoPurchase != null && PremiumActivity.verifyDeveloperPayload(premiumActivity, mDoPurchase);
            if (premiumActivity.mDonationBought) {
                PremiumActivity.storePurchase(premiumActivity, 193);
            }

            Purchase lDoPurchase = inventory.getPurchase(PremiumActivity.SKU_LARGE_DONATION);
            premiumActivity.lDonationBought = lDoPurchase != null && PremiumActivity.verifyDeveloperPayload(premiumActivity, lDoPurchase);
            if (premiumActivity.lDonationBought) {
                PremiumActivity.storePurchase(premiumActivity, 191);
            }

            new StringBuilder().append("Status (Premium): ").append(premiumActivity.greddyBought ? "true" : "false")
                    .append("\nStatus (S Spende): ").append(premiumActivity.sDonationBought ? "true" : "false")
                    .append("\nStatus (M Spende): ").append(premiumActivity.mDonationBought ? "true" : "false")
                    .append("\nStatus (L Spende): ").append(premiumActivity.lDonationBought ? "true" : "false");

            IInAppBillingService service = premiumActivity.billing.getService();
            Bundle ownedItems = null;
            try {
                // A remote call to the billing service. The value 3 is passed as the billing API
                // version, and the null continuation token asks for the first batch of owned
                // items. A RemoteException is only printed, which leaves ownedItems null.
                ownedItems = service.getPurchases(3, premiumActivity.getApplicationContext().getPackageName(), premiumActivity.developerPayload, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            assert ownedItems != null;
            // Only the SKU list stored under INAPP_PURCHASE_ITEM_LIST is read, and each SKU is
            // looked up again in the inventory.
            for (String item : ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")) {
                // Owned items that are missing from the inventory or fail verifyDeveloperPayload are
                // ignored.
                Purchase ownedPurchase = inventory.getPurchase(item);
                if (ownedPurchase == null || !PremiumActivity.verifyDeveloperPayload(premiumActivity, ownedPurchase)) {
                    continue;
                }
                // In this second pass flags are only ever set to true, never cleared. Only the
                // premium SKU also writes is_premium to AesPrefs.
                if (item.equals(PremiumActivity.SKU_PREMIUM)) {
                    premiumActivity.greddyBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 199);
                    AesPrefs.putBoolean("is_premium", true);
                }
                if (item.equals(PremiumActivity.SKU_SMALL_DONATION)) {
                    premiumActivity.sDonationBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 197);
                }
                if (item.equals(PremiumActivity.SKU_MEDIUM_DONATION)) {
                    premiumActivity.mDonationBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 193);
                }
                if (item.equals(PremiumActivity.SKU_LARGE_DONATION)) {
                    premiumActivity.lDonationBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 191);
                }

                new StringBuilder().append("Gekauft: ").append(item);
            }
            // Runs after both passes, so the buttons show the final flag values.
            premiumActivity.updateButtons();
        }
    }
}
