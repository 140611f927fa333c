/*
 * Receives the status and the purchases found by one asynchronous inventory query.
 */
package com.ixrivia.libredrive.billing;

/**
 * Called on the main thread with the purchases BillingHelper.queryInventoryAsync found.
 */
public interface InventoryQueryListener {

    void onInventoryFinished(IabResult result, Inventory inventory);
}
