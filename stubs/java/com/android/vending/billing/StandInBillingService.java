// Stand-in for the device's Play Store billing service: answers unpaid unless a test's own call says otherwise.
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Billing is supported; the catalogue has no item details; nothing is owned unless a test calls
 * setOwned. A purchase is never completed: getBuyIntent answers RESPONSE_CODE 4 (item
 * unavailable), as the catalogue sells nothing (7, item already owned, for an owned item), so no
 * buy intent is handed out. getPurchases lists the owned items whatever item type is asked
 * for. Owned items carry the developer payload that PremiumActivity sends with its purchases.
 */
public class StandInBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String APP_PAYLOAD = "YOUR_DEVELOPER_PAYLOAD";

    /**
     * Owned sku → purchase time in ms.
     */
    private static final Map<String, Long> owned = new LinkedHashMap<>();

    /**
     * Only for a test's own call: the items the user owns from now on (none when called without
     * any).
     */
    public static synchronized void setOwned(String... skus) {
        owned.clear();
        for (String sku : skus) {
            owned.put(sku, System.currentTimeMillis());
        }
    }

    private static String purchaseToken(String sku) {
        return "stand-in-token." + sku;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Answers 0 for any API version; Google Play answers 3, billing unavailable, for a
            // version it doesn't support.
            return RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            synchronized (StandInBillingService.class) {
                return response(owned.containsKey(sku) ? RESULT_ITEM_ALREADY_OWNED
                        : RESULT_ITEM_UNAVAILABLE);
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                                   String continuationToken) {
            // All owned items come in one answer with no INAPP_CONTINUATION_TOKEN, whatever
            // continuationToken is; Google Play may split a long list.
            ArrayList<String> items = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (StandInBillingService.class) {
                for (Map.Entry<String, Long> item : owned.entrySet()) {
                    Map<String, Object> purchase = new LinkedHashMap<>();
                    purchase.put("orderId", "stand-in-order." + item.getKey());
                    purchase.put("packageName", packageName);
                    purchase.put("productId", item.getKey());
                    purchase.put("purchaseTime", item.getValue());
                    purchase.put("purchaseState", 0);
                    purchase.put("developerPayload", APP_PAYLOAD);
                    purchase.put("purchaseToken", purchaseToken(item.getKey()));
                    items.add(item.getKey());
                    data.add(new JSONObject(purchase).toString());
                    // Signatures are empty strings; Google Play signs each purchase's data with
                    // the app's key.
                    signatures.add("");
                }
            }
            Bundle bundle = response(RESULT_OK);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            synchronized (StandInBillingService.class) {
                for (String sku : owned.keySet()) {
                    if (purchaseToken(sku).equals(token)) {
                        owned.remove(sku);
                        return RESULT_OK;
                    }
                }
                return RESULT_ITEM_NOT_OWNED;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
