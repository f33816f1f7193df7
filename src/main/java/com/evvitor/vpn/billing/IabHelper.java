/*
 * Wraps the store's billing service behind callbacks. connect records which billing kinds the
 * bound service supports, and the later operations read the stored service and those flags. A
 * single mAsyncOperation slot, claimed and freed by the synchronized startAsync and endAsync, lets
 * only one operation run at a time. Inventory queries and consumes run on their own thread and
 * post results to the main thread. A purchase flow keeps the slot from launch until
 * handleActivityResult gets the store screen's result. getResponseCode reads store answers, and
 * getResponseDesc names both store and helper codes.
 */
package com.evvitor.vpn.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (IInAppBillingService, billing API 3; API 5 to replace a
 * subscription). startSetup binds the service; after that one asynchronous operation (inventory query, consume or
 * purchase flow) runs at a time. A purchase flow succeeds only when the purchase data verifies against the public
 * key given to the constructor (SHA1withRSA).
 */
public class IabHelper {
    private static final String TAG = IabHelper.class.getSimpleName();

    // codes of this helper, next to the store's own codes (0 OK, 1 user canceled, 3 billing unavailable, ...)
    static final int REMOTE_EXCEPTION = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int VERIFICATION_FAILED = -1003;
    static final int SEND_INTENT_FAILED = -1004;
    public static final int USER_CANCELLED = -1005;
    static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int MISSING_TOKEN = -1007;
    static final int UNKNOWN_ERROR = -1008;
    public static final int SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    static final int INVALID_CONSUMPTION = -1010;
    public static final int SUBSCRIPTION_UPDATE_NOT_AVAILABLE = -1011;

    /**
     * The store's own code for billing unavailable, also used when no service is bound.
     */
    private static final int BILLING_UNAVAILABLE = 3;
    /**
     * getResponseDesc indexes this array by code, so entry n must describe store code n.
     */
    private static final String[] STORE_DESC = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/"
            + "4:Item unavailable/5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
    /**
     * Entry i describes helper code -1000 - i, so the order must follow the codes.
     */
    private static final String[] HELPER_DESC = ("-1000:Billing helper error/-1001:Remote exception/"
            + "-1002:Bad response received/-1003:Purchase signature verification failed/-1004:Send intent failed/"
            + "-1005:User cancelled/-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
            + "-1009:Subscriptions not available/-1010:Invalid consumption attempt/"
            + "-1011:Subscription updates not available").split("/");

    private final Context mContext;
    private final String mPublicKey;
    /**
     * Worker threads post their results here, so listeners run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private ServiceConnection mConnection;
    /**
     * volatile because worker threads read it while the main thread sets or clears it. Each reader
     * copies it into a local once.
     */
    private volatile IInAppBillingService mService;
    /**
     * Set by connect. The inventory query uses it to skip subscriptions, and the purchase flows
     * use it to refuse them.
     */
    private boolean mSubscriptionsSupported;
    private boolean mSubscriptionUpdateSupported;
    /** Name of the asynchronous operation running, null when none. */
    private String mAsyncOperation;
    /**
     * Together with mPurchaseItemType and mPurchaseListener, this describes the purchase flow
     * awaiting handleActivityResult. A null listener means no flow is waiting.
     */
    private int mRequestCode;
    private String mPurchaseItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /** Thrown when an asynchronous operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's public key from the store (base64 of its X.509 encoding); every purchase
     *                        is verified against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        // The application context keeps one context for bind and unbind that outlives any
        // activity.
        mContext = context.getApplicationContext();
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service and checks in-app billing, subscriptions and subscription updates. The
     * listener hears the result on the main thread; no service (or none answering) is BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // The listener hears nothing until the system connects the service. If the service
                // restarts later, this runs again, redoing connect and calling the listener once
                // more.
                listener.onIabSetupFinished(connect(IInAppBillingService.Stub.asInterface(binder)));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is dropped; the binding stays. Operations report
                // BILLING_UNAVAILABLE until a reconnect runs onServiceConnected again.
                mService = null;
            }
        };
        // An explicit intent to the store's package. bindService returns false when the system
        // can't bind it.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not unbind a connection that never bound.
            mConnection = null;
            listener.onIabSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable."));
        }
    }

    private BillingResult connect(IInAppBillingService service) {
        if (service == null) {
            return new BillingResult(BILLING_UNAVAILABLE, "No billing service answered.");
        }
        String packageName = mContext.getPackageName();
        try {
            // In-app API 3 is required. Any nonzero store code fails setup with that code, for
            // example 3 when billing is unavailable.
            int response = service.isBillingSupported(3, packageName, "inapp");
            if (response != 0) {
                return new BillingResult(response, "In-app billing v3 not supported.");
            }
            mSubscriptionsSupported = service.isBillingSupported(3, packageName, "subs") == 0;
            // Replacing subscriptions needs API 5. It is checked on its own, so a store with only
            // API 3 subscriptions still sells them.
            mSubscriptionUpdateSupported = service.isBillingSupported(5, packageName, "subs") == 0;
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_EXCEPTION, "Billing setup failed.");
        }
        // Stored only after every check has passed, so a failed setup leaves all operations on
        // BILLING_UNAVAILABLE.
        mService = service;
        logDebug("Setup done, subscriptions " + mSubscriptionsSupported + ", updates " + mSubscriptionUpdateSupported);
        return new BillingResult(0, "Setup successful.");
    }

    /** Unbinds the service. Not while an asynchronous operation runs. */
    public void dispose() throws IabAsyncInProgressException {
        synchronized (this) {
            // Refused while an operation runs, so its callback is not left without a service.
            if (mAsyncOperation != null) {
                throw new IabAsyncInProgressException("Can't dispose while " + mAsyncOperation + " runs.");
            }
        }
        if (mConnection != null) {
            mContext.unbindService(mConnection);
        }
        mConnection = null;
        // Clearing the fields makes a second dispose do nothing and makes later operations fail
        // with BILLING_UNAVAILABLE.
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Both slot methods lock this, so two threads can't claim the slot at once.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " runs.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void endAsync() {
        mAsyncOperation = null;
    }

    /**
     * Lists owned in-app products (and subscriptions when supported) off the main thread; the listener hears it
     * on the main thread, always with an inventory (empty or partial on failure). Owned items are listed as the
     * store reports them: the app only consumes them, nothing is granted from this list.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Claimed on the caller's thread before the worker starts, so a second call throws at once
        // instead of racing.
        startAsync("inventory query");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = queryPurchases(inventory, "inapp");
                // Subscriptions are queried only after in-app items succeeded. On a failure, the
                // inventory keeps whatever was read before it.
                if (result.isSuccess() && mSubscriptionsSupported) {
                    result = queryPurchases(inventory, "subs");
                }
                final BillingResult finalResult = result;
                // The slot is freed before the listener runs, so the listener may start the next
                // operation, such as a consume.
                endAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private BillingResult queryPurchases(Inventory inventory, String itemType) {
        IInAppBillingService service = mService;
        if (service == null) {
            return new BillingResult(BILLING_UNAVAILABLE, "Billing service not connected.");
        }
        String continuation = null;
        try {
            do {
                // Owned items come in pages, and each answer's continuation token asks for the
                // next one; an empty or missing token ends the loop. For example, pages of 3 and 1
                // items add 4 purchases.
                Bundle owned = service.getPurchases(3, mContext.getPackageName(), itemType, continuation);
                int response = getResponseCode(owned);
                if (response != 0) {
                    return new BillingResult(response, "Owned items query failed.");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The two lists pair up by index, so a size mismatch makes the page unusable.
                if (data == null || signatures == null || data.size() != signatures.size()) {
                    return new BillingResult(BAD_RESPONSE, "Owned items answer incomplete.");
                }
                for (int i = 0; i < data.size(); i++) {
                    // A Purchase that can't be parsed throws JSONException, which ends the whole
                    // query as BAD_RESPONSE; earlier items stay in the inventory.
                    inventory.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
                }
                continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continuation));
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_EXCEPTION, "Owned items query failed.");
        } catch (JSONException e) {
            return new BillingResult(BAD_RESPONSE, "Owned item not readable.");
        }
        return new BillingResult(0, "Inventory refreshed.");
    }

    /** Consumes an owned in-app product off the main thread; the listener hears it on the main thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        startAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BillingResult result = consume(purchase);
                endAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        }).start();
    }

    private BillingResult consume(Purchase purchase) {
        IInAppBillingService service = mService;
        // Subscriptions can't be consumed, and the store needs the purchase token. These cases
        // fail before any service call.
        if (!"inapp".equals(purchase.getItemType())) {
            return new BillingResult(INVALID_CONSUMPTION, "Only in-app products can be consumed.");
        } else if (TextUtils.isEmpty(purchase.getToken())) {
            return new BillingResult(MISSING_TOKEN, "No token for " + purchase.getSku());
        } else if (service == null) {
            return new BillingResult(BILLING_UNAVAILABLE, "Billing service not connected.");
        }
        try {
            int response = service.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
            // The store's code passes through unchanged: 0 means consumed, and other codes mean
            // failure, such as 8 for item not owned.
            return new BillingResult(response, "Consume of " + purchase.getSku());
        } catch (RemoteException e) {
            return new BillingResult(REMOTE_EXCEPTION, "Consume of " + purchase.getSku() + " failed.");
        }
    }

    /** Buys an in-app product; the result comes through handleActivityResult with requestCode. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchReplacingPurchaseFlow(act, sku, "inapp", null, requestCode, listener, extraData);
    }

    /** Subscribes to sku; -1009 when the store offers no subscriptions. */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchReplacingPurchaseFlow(act, sku, "subs", null, requestCode, listener, extraData);
    }

    /**
     * Buys sku of itemType, replacing the subscriptions oldSkus when given (-1011 when the store can't). The
     * developer payload extraData comes back inside the purchase.
     */
    public void launchReplacingPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
                                            int requestCode, OnIabPurchaseFinishedListener listener,
                                            String extraData) throws IabAsyncInProgressException {
        // Claimed before any check. Every failure path below frees the slot again before telling
        // the listener.
        startAsync("purchase flow");
        IInAppBillingService service = mService;
        // An empty list counts as a plain purchase, not a replacement.
        boolean replacing = oldSkus != null && !oldSkus.isEmpty();
        BillingResult failure;
        if (service == null) {
            failure = new BillingResult(BILLING_UNAVAILABLE, "Billing service not connected.");
        } else if ("subs".equals(itemType) && !mSubscriptionsSupported) {
            failure = new BillingResult(SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else if (replacing && !mSubscriptionUpdateSupported) {
            failure = new BillingResult(SUBSCRIPTION_UPDATE_NOT_AVAILABLE, "Subscription updates are not available.");
        } else {
            try {
                String packageName = mContext.getPackageName();
                // A replacement calls API 5 with the old skus; a plain purchase calls API 3.
                Bundle buy = replacing
                        ? service.getBuyIntentToReplaceSkus(5, packageName, oldSkus, sku, itemType, extraData)
                        : service.getBuyIntent(3, packageName, sku, itemType, extraData);
                int response = getResponseCode(buy);
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                if (response != 0) {
                    failure = new BillingResult(response, "Unable to buy " + sku);
                } else if (buyIntent == null) {
                    failure = new BillingResult(BAD_RESPONSE, "No buy intent for " + sku);
                } else {
                    // Saved before the screen starts, so handleActivityResult can match the
                    // request code and build the Purchase with the right item type.
                    mRequestCode = requestCode;
                    mPurchaseItemType = itemType;
                    mPurchaseListener = listener;
                    logDebug("Purchase flow for " + sku + " (" + itemType + ")");
                    act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    // On success the slot stays claimed; only handleActivityResult frees it.
                    return;
                }
            } catch (IntentSender.SendIntentException e) {
                failure = new BillingResult(SEND_INTENT_FAILED, "Purchase screen could not start.");
            } catch (RemoteException e) {
                failure = new BillingResult(REMOTE_EXCEPTION, "Purchase flow failed.");
            }
        }
        mPurchaseListener = null;
        endAsync();
        // On failure the listener hears the result synchronously on the caller's thread, with no
        // purchase.
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Takes the store's purchase screen result for the running purchase flow (false for other request codes).
     * Cancelled is -1005; a purchase whose data and signature don't verify against the public key is -1003.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // A different request code, or no flow waiting, leaves the result to the caller's other
        // handling.
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        // Cleared before the checks, so this flow's result is delivered exactly once, even if the
        // listener starts a new flow.
        mPurchaseListener = null;
        endAsync();
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        BillingResult result;
        Purchase purchase = null;
        // Checked in order: the screen's result code, the store's code in the extras, then the
        // data and its signature. The first check that fails sets the result.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new BillingResult(USER_CANCELLED, "Purchase cancelled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(UNKNOWN_PURCHASE_RESPONSE, "Purchase result " + resultCode);
        } else if (data == null) {
            result = new BillingResult(BAD_RESPONSE, "No data in the purchase result.");
        } else if (getResponseCode(data.getExtras()) != 0) {
            result = new BillingResult(getResponseCode(data.getExtras()), "Purchase failed.");
        } else if (purchaseData == null || signature == null) {
            result = new BillingResult(UNKNOWN_ERROR, "Purchase data or signature missing.");
        } else if (!verifyPurchase(purchaseData, signature)) {
            result = new BillingResult(VERIFICATION_FAILED, "Purchase not signed by the store's key.");
        } else {
            try {
                purchase = new Purchase(mPurchaseItemType, purchaseData, signature);
                result = new BillingResult(0, "Purchase successful.");
            } catch (JSONException e) {
                result = new BillingResult(BAD_RESPONSE, "Purchase data not readable.");
            }
        }
        logDebug("Purchase result: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /** SHA1withRSA over the purchase JSON with the constructor's key; a bad key or signature fails. */
    private boolean verifyPurchase(String signedData, String signature) {
        // A missing key or signature is a failure, never a pass.
        if (TextUtils.isEmpty(mPublicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
            // The exact UTF-8 bytes of the JSON the store sent are verified, so the data must not
            // be reparsed or reformatted first.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return false;
        }
    }

    /** RESPONSE_CODE of a store answer; the store may leave it out for OK or send it as a long. */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        // An Integer or a Long both become int; any other type gives BAD_RESPONSE.
        return code instanceof Number ? ((Number) code).intValue() : BAD_RESPONSE;
    }

    /** "code:description" of a store code (0 to 8) or a helper code (-1000 to -1011). */
    public static String getResponseDesc(int code) {
        // For example, 7 gives "7:Item Already Owned". -1003 maps to index 3, "-1003:Purchase
        // signature verification failed". 9 or -1012 fall outside both arrays and give "9:Unknown"
        // or "-1012:Unknown".
        if (code >= 0 && code < STORE_DESC.length) {
            return STORE_DESC[code];
        } else if (code <= -1000 && -1000 - code < HELPER_DESC.length) {
            return HELPER_DESC[-1000 - code];
        }
        return code + ":Unknown";
    }

    private void logDebug(String message) {
        if (mDebugLog) {
            Log.d(TAG, message);
        }
    }
}
