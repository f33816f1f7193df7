package com.evvitor.vpn.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product or subscription as the store lists it (its JSON); the inventory keys it by SKU.
 */
public class SkuDetails {
    private final String mSku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mSku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
