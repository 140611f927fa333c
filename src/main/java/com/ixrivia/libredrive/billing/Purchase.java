/*
 * Parses one purchase JSON string in the constructor and keeps the raw text for toString. The
 * product id and developer payload are extracted once, so the getters never parse again.
 */
package com.ixrivia.libredrive.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, as the store describes it in INAPP_PURCHASE_DATA.
 */
public final class Purchase {

    private final String json;
    private final String sku;
    private final String developerPayload;

    Purchase(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        this.json = json;
        // getString throws JSONException when productId is absent, so no Purchase exists without a
        // SKU.
        this.sku = object.getString("productId");
        // optString gives an empty string, not null, when developerPayload is absent.
        this.developerPayload = object.optString("developerPayload");
    }

    public final String getSku() {
        return sku;
    }

    public final String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public final String toString() {
        return "Purchase: " + json;
    }
}
