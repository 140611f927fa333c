/*
 * Single-method callback that hands back a purchase flow's status and, if any, its purchase.
 */
package com.ixrivia.libredrive.billing;

/**
 * Called when a purchase flow ends; the purchase is null unless the store returned one.
 */
public interface PurchaseFinishedListener {

    void onPurchaseFinished(IabResult result, Purchase purchase);
}
