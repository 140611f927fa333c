/*
 * Receives the outcome of billing setup for PremiumActivity. On failure it shows an alert
 * containing the result. On success it starts an asynchronous inventory query whose answer goes to
 * the activity's inventoryListener.
 */
package com.ixrivia.libredrive.activities;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.billing.IabResult;
import com.ixrivia.libredrive.billing.SetupFinishedListener;

final class PremiumSetupListener implements SetupFinishedListener {

    private PremiumActivity premiumActivity;

    PremiumSetupListener(PremiumActivity activity) {
        this.premiumActivity = activity;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            PremiumActivity.showAlert(premiumActivity, premiumActivity.getString(R.string.to_error_while_creating_iab) + ": " + result);
            return;
        }

        // The query starts only while billing is still non-null.
        if (premiumActivity.billing != null) {
            premiumActivity.billing.queryInventoryAsync(true, null, premiumActivity.inventoryListener);
        }
    }
}
