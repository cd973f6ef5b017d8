// Stand-in for the Google Play Billing library (its 3.x API, which no registry here serves): only what GoogleIAP calls.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String originalJson;

    SkuDetails(String sku, String skuType) {
        this.sku = sku;
        // Holds only productId and type, far fewer fields than the store's JSON.
        originalJson = "{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(skuType) + "}";
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
