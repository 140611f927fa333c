/*
 * Single-method callback that reports the outcome of billing setup as one IabResult.
 */
package com.ixrivia.libredrive.billing;

/**
 * Called once BillingHelper.startSetup knows whether billing can be used.
 */
public interface SetupFinishedListener {

    void onSetupFinished(IabResult result);
}
