package com.ixrivia.libredrive.activities;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.billing.IabResult;
import com.ixrivia.libredrive.billing.Purchase;
import com.ixrivia.libredrive.billing.PurchaseFinishedListener;

/**
 * Handles the end of a purchase flow: reports failures, or records the bought tier and thanks the
 * user.
 */
final class PremiumPurchaseListener implements PurchaseFinishedListener {

    private PremiumActivity premiumActivity;

    PremiumPurchaseListener(PremiumActivity activity) {
        this.premiumActivity = activity;
    }

    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {
        new StringBuilder().append("Kauf beendet: ").append(result).append(", Kauf von: ").append(purchase);

        // Without billing the result is dropped silently.
        if (premiumActivity.billing != null) {

            // The raw result is shown on failure; a purchase that fails isValidPurchase gets the
            // generic message instead.
            if (result.isFailure()) {
                premiumActivity.showMessage("" + result);

            } else if (!premiumActivity.isValidPurchase(purchase)) {
                premiumActivity.showMessage(premiumActivity.getString(R.string.purchase_failed) + ".");

            } else {
                // The SKU and savePurchase code pairs match those in PremiumInventoryListener.
                if (purchase.getSku().equals(premiumActivity.getPremiumSku())) {
                    premiumActivity.showThanks(premiumActivity.getString(R.string.thx_premium));
                    premiumActivity.greddyBought = true;
                    premiumActivity.savePurchase(199);
                }
                if (purchase.getSku().equals(premiumActivity.getSDonationSku())) {
                    premiumActivity.showThanks(premiumActivity.getString(R.string.thx_sdona));
                    premiumActivity.sDonationBought = true;
                    premiumActivity.savePurchase(197);

                }
                if (purchase.getSku().equals(premiumActivity.getMDonationSku())) {
                    premiumActivity.showThanks(premiumActivity.getString(R.string.thx_mdona));
                    premiumActivity.mDonationBought = true;
                    premiumActivity.savePurchase(193);
                }
                if (purchase.getSku().equals(premiumActivity.getLDonationSku())) {
                    premiumActivity.showThanks(premiumActivity.getString(R.string.thx_ldona));
                    premiumActivity.lDonationBought = true;
                    premiumActivity.savePurchase(191);
                }
                // Buttons are refreshed only after a valid purchase.
                premiumActivity.updateButtons();
            }
        }
    }
}
