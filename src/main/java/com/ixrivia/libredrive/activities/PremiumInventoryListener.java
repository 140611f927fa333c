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

/**
 * Works out which of the premium item and the three donation tiers the user owns, then updates the
 * flags, the saved purchases and the buttons.
 */
final class PremiumInventoryListener implements InventoryQueryListener {

    private PremiumActivity premiumActivity;

    PremiumInventoryListener(PremiumActivity activity) {
        this.premiumActivity = activity;
    }

    @Override
    public void onInventoryFinished(IabResult result, Inventory inventory) {
        // Without billing nothing is read or changed, not even the buttons.
        if (premiumActivity.billing != null) {

            if (result.isFailure()) {
                premiumActivity.showMessage(premiumActivity.getString(R.string.purchase_error) + ": " + result);
                return;
            }

            // This first pass assigns each flag outright, so a tier without a valid purchase in
            // the inventory is reset to false.
            Purchase premiumPurchase = inventory.getPurchase(premiumActivity.getPremiumSku());
            premiumActivity.greddyBought = premiumPurchase != null && premiumActivity.isValidPurchase(premiumPurchase);
            if (premiumActivity.greddyBought) {
                premiumActivity.savePurchase(199);
            }

            Purchase sDoPurchase = inventory.getPurchase(premiumActivity.getSDonationSku());
            premiumActivity.sDonationBought = sDoPurchase != null && premiumActivity.isValidPurchase(sDoPurchase);
            if (premiumActivity.sDonationBought) {
                premiumActivity.savePurchase(197);
            }

            Purchase mDoPurchase = inventory.getPurchase(premiumActivity.getMDonationSku());
            premiumActivity.mDonationBought = mDoPurchase != null && premiumActivity.isValidPurchase(mDoPurchase);
            if (premiumActivity.mDonationBought) {
                premiumActivity.savePurchase(193);
            }

            Purchase lDoPurchase = inventory.getPurchase(premiumActivity.getLDonationSku());
            premiumActivity.lDonationBought = lDoPurchase != null && premiumActivity.isValidPurchase(lDoPurchase);
            if (premiumActivity.lDonationBought) {
                premiumActivity.savePurchase(191);
            }

            new StringBuilder().append("Status (Premium): ").append(premiumActivity.greddyBought ? "true" : "false")
                    .append("\nStatus (S Spende): ").append(premiumActivity.sDonationBought ? "true" : "false")
                    .append("\nStatus (M Spende): ").append(premiumActivity.mDonationBought ? "true" : "false")
                    .append("\nStatus (L Spende): ").append(premiumActivity.lDonationBought ? "true" : "false");

            // In this second pass the owned-item list from the service can only set flags to true.
            // The first argument is the billing API version.
            IInAppBillingService service = premiumActivity.billing.getService();
            Bundle ownedItems = null;
            try {
                ownedItems = service.getPurchases(3, premiumActivity.getApplicationContext().getPackageName(), premiumActivity.developerPayload, null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            assert ownedItems != null;
            for (String item : ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")) {
                // Owned items that are missing from the inventory or fail isValidPurchase are
                // ignored.
                Purchase ownedPurchase = inventory.getPurchase(item);
                if (ownedPurchase == null || !premiumActivity.isValidPurchase(ownedPurchase)) {
                    continue;
                }
                if (item.equals(premiumActivity.getPremiumSku())) {
                    premiumActivity.greddyBought = true;
                    premiumActivity.savePurchase(199);
                    // Only this path writes is_premium; the first pass and the purchase listener
                    // do not.
                    AesPrefs.putBoolean("is_premium", true);
                }
                if (item.equals(premiumActivity.getSDonationSku())) {
                    premiumActivity.sDonationBought = true;
                    premiumActivity.savePurchase(197);
                }
                if (item.equals(premiumActivity.getMDonationSku())) {
                    premiumActivity.mDonationBought = true;
                    premiumActivity.savePurchase(193);
                }
                if (item.equals(premiumActivity.getLDonationSku())) {
                    premiumActivity.lDonationBought = true;
                    premiumActivity.savePurchase(191);
                }

                new StringBuilder().append("Gekauft: ").append(item);
            }
            // Runs after both passes so the buttons show the final flags.
            premiumActivity.updateButtons();
        }
    }
}
