package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here).
 * A product as the store lists it, read from its JSON ("productId", "type", "title", "price",
 * "description").
 */
public class SkuDetails {
    private final JSONObject mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        // Takes an empty productId, which the library rejects.
        mJson = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getType() {
        return mJson.optString("type", BillingClient.SkuType.INAPP);
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    public String getPrice() {
        return mJson.optString("price");
    }

    public String getDescription() {
        return mJson.optString("description");
    }
}
