/*
 * Handles the end of a purchase flow started from PremiumActivity. An accepted purchase shows the
 * thank-you text for its SKU, sets the matching bought flag, stores the purchase and refreshes the
 * buttons. Nothing happens while the activity's billing field is null.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.billing.IabResult;
import com.ixrivia.libredrive.billing.Purchase;
import com.ixrivia.libredrive.billing.PurchaseFinishedListener;

final class PremiumPurchaseListener implements PurchaseFinishedListener {

    private PremiumActivity premiumActivity;

    PremiumPurchaseListener(PremiumActivity activity) {
        this.premiumActivity = activity;
    }

    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {
        new StringBuilder().append("Kauf beendet: ").append(result).append(", Kauf von: ").append(purchase);

        // With a null billing field no alert, flag change or button update takes place.
        if (premiumActivity.billing != null) {

            // A failure goes to handleBillingResult; a purchase that fails verifyDeveloperPayload
            // gets the generic message instead.
            if (result.isFailure()) {
                // The result is passed on as its string form.
                PremiumActivity.handleBillingResult(premiumActivity, "" + result);

            } else if (!PremiumActivity.verifyDeveloperPayload(premiumActivity, purchase)) {
                PremiumActivity.showAlert(premiumActivity, premiumActivity.getString(R.string.purchase_failed) + ".");

            } else {
                // The SKU and storePurchase code pairs match those in PremiumInventoryListener.
                if (purchase.getSku().equals(PremiumActivity.SKU_PREMIUM)) {
                    PremiumActivity.showAlert(premiumActivity, premiumActivity.getString(R.string.thx_premium));
                    premiumActivity.greddyBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 199);
                }
                if (purchase.getSku().equals(PremiumActivity.SKU_SMALL_DONATION)) {
                    PremiumActivity.showAlert(premiumActivity, premiumActivity.getString(R.string.thx_sdona));
                    premiumActivity.sDonationBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 197);

                }
                if (purchase.getSku().equals(PremiumActivity.SKU_MEDIUM_DONATION)) {
                    PremiumActivity.showAlert(premiumActivity, premiumActivity.getString(R.string.thx_mdona));
                    premiumActivity.mDonationBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 193);
                }
                if (purchase.getSku().equals(PremiumActivity.SKU_LARGE_DONATION)) {
                    PremiumActivity.showAlert(premiumActivity, premiumActivity.getString(R.string.thx_ldona));
                    premiumActivity.lDonationBought = true;
                    PremiumActivity.storePurchase(premiumActivity, 191);
                }
                // Reached only for a verified purchase; failures leave the buttons as they were.
                premiumActivity.updateButtons();
            }
        }
    }
}
