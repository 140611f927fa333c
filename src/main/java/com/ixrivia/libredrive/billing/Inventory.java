package com.ixrivia.libredrive.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The verified purchases of the user, by sku.
 */
public final class Inventory {

    private final Map<String, Purchase> purchases = new HashMap<>();

    Inventory() {
    }

    final void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * @return the purchase of the sku, or null if it is not owned
     */
    public final Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
