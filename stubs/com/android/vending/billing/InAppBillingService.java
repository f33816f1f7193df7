// Stand-in for the Play Store's billing service (com.android.vending.billing.InAppBillingService, the binder behind
// IInAppBillingService): answers as the store does for an unpaid user. Billing is supported, nothing is owned and
// the purchase screen ends cancelled. Only a test's own call (own, acceptPurchases) gives it an owned or bought
// purchase, and their signatures are made with no key, so no public key verifies them. Tests and the start
// register it with Robolectric for the bind intent (action com.android.vending.billing.InAppBillingService.BIND,
// package com.android.vending).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
    /** Action of the store's purchase screen that a BUY_INTENT starts. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    /** Bytes no key signed (base64 of "unsigned"). */
    private static final String NO_SIGNATURE = "dW5zaWduZWQ=";

    private final Context mContext;
    /** Owned purchases by token: {type, sku, purchase JSON}. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private Intent mLastBuy;
    private boolean mAccept;

    public InAppBillingService(Context context) {
        mContext = context.getApplicationContext();
    }

    /** A test's own call: the store reports this product or subscription as owned. */
    public void own(String sku, String type) {
        String token = "token-" + sku;
        mOwned.put(token, new String[]{type, sku, purchaseJson(sku, "", token)});
    }

    /** A test's own call: from now on the purchase screen ends bought instead of cancelled. */
    public void acceptPurchases() {
        mAccept = true;
    }

    /** The store's purchase screen started by the last buy intent (extras sku, type, developerPayload, oldSkus). */
    public Intent lastBuyIntent() {
        return mLastBuy;
    }

    /** The result code the purchase screen returns for the last buy intent. */
    public int resultCode() {
        return mAccept ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** The result data the purchase screen returns: cancelled (1), or the purchase JSON and its signature. */
    public Intent resultData() {
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", mAccept ? 0 : 1);
        if (mAccept) {
            data.putExtra("INAPP_PURCHASE_DATA", purchaseJson(mLastBuy.getStringExtra("sku"),
                    mLastBuy.getStringExtra("developerPayload"), "token-bought"));
            data.putExtra("INAPP_DATA_SIGNATURE", NO_SIGNATURE);
        }
        return data;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return buy(sku, type, developerPayload, null);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
                                            String type, String developerPayload) {
        return buy(newSku, type, developerPayload, oldSkus);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] owned : mOwned.values()) {
            if (owned[0].equals(type)) {
                skus.add(owned[1]);
                data.add(owned[2]);
                signatures.add(NO_SIGNATURE);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) != null ? 0 : 8;
    }

    /** An owned product can't be bought again (7) until consumed. */
    private Bundle buy(String sku, String type, String payload, List<String> oldSkus) {
        Bundle result = new Bundle();
        for (String[] owned : mOwned.values()) {
            if ("inapp".equals(type) && owned[1].equals(sku)) {
                result.putInt("RESPONSE_CODE", 7);
                return result;
            }
        }
        mLastBuy = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", payload);
        if (oldSkus != null) {
            mLastBuy.putStringArrayListExtra("oldSkus", new ArrayList<>(oldSkus));
        }
        result.putInt("RESPONSE_CODE", 0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, mLastBuy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    private String purchaseJson(String sku, String payload, String token) {
        try {
            return new JSONObject().put("orderId", "GPA.stand-in." + token)
                    .put("packageName", mContext.getPackageName()).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", payload).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
