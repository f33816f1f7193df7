/*
 * Drives the upgrade screen. It lists four subscription plans plus one-off products and shows the
 * current plan held in the static VpnState fields. Each Google Play purchase runs in stages: a
 * click sets mSelectedSku and an optional dialog offers to disconnect a connected VPN. Next,
 * /api/v1/pay/submmit returns a developer payload that is passed to the IabHelper billing flow.
 * The billing listener checks that payload and sends the purchase to /api/v1/pay/confirm, whose
 * answer updates VpnState and redraws the plan list. Results from a Payssion payment screen are
 * polled through /api/v1/payssion/confirm on a Handler, and the restore button reads the VIP
 * record from /api/v1/user/basic/data. mSelectedSku, mDeveloperPayload and the single progress
 * dialog are shared by every stage, so each stage reads what the previous one stored.
 */
package com.evvitor.vpn;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Response;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ralnetor.support.DisplayUtils;
import com.ralnetor.support.eventbus.GlobalBus;
import com.ralnetor.test.R;
import com.evvitor.vpn.billing.BillingResult;
import com.evvitor.vpn.billing.IabHelper;
import com.evvitor.vpn.billing.Inventory;
import com.evvitor.vpn.billing.Purchase;
import com.evvitor.vpn.connection.VpnStateService;
import com.evvitor.vpn.model.DeviceInfo;
import com.evvitor.vpn.model.VpnState;
import com.evvitor.vpn.model.ApiClient.ApiHelper;
import com.evvitor.vpn.model.ApiClient.VolleyManager;
import com.evvitor.vpn.model.event.VipChangedEvent;
import com.evvitor.vpn.model.report.LogUploader;
import com.payssion.android.sdk.model.PayResponse;

import fraudect.sdk.global.FDSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose views are bound by ButterKnife in onCreate. Each of the four plan rows has a
 * frame, a price text, an icon and a button, and refreshPlanUI disables the rows that the current
 * subscription already covers.
 */
public class SubscriptionsActivity extends AppCompatActivity {

    /**
     * Views for plan row 1. Rows 2 to 4 repeat the same button, icon and price trio, and
     * refreshPlanUI greys out the whole trio of each covered row.
     */
    @BindView(R.id.btn_sub_1)
    TextView mPlan1Btn;
    @BindView(R.id.ic_sub_1)
    LinearLayout mPlan1Icon;
    @BindView(R.id.price_1)
    TextView mPlan1Text;
    @BindView(R.id.btn_sub_2)
    TextView mPlan2Btn;
    @BindView(R.id.ic_sub_2)
    LinearLayout mPlan2Icon;
    @BindView(R.id.price_2)
    TextView mPlan2Text;
    @BindView(R.id.btn_sub_3)
    TextView mPlan3Btn;
    @BindView(R.id.ic_sub_3)
    LinearLayout mPlan3Icon;
    @BindView(R.id.price_3)
    TextView mPlan3Text;
    @BindView(R.id.btn_sub_4)
    TextView mPlan4Btn;
    @BindView(R.id.ic_sub_4)
    LinearLayout mPlan4Icon;
    @BindView(R.id.price_4)
    TextView mPlan4Text;
    @BindView(R.id.already_vip)
    TextView mRecoverBtn;
    @BindView(R.id.subscription_title)
    TextView mTitle;

    /**
     * Payload returned by /api/v1/pay/submmit. It is handed to the billing flow and must come back
     * unchanged on the Purchase, otherwise both purchase listeners reject the purchase with an
     * auth error. It is also echoed to /api/v1/pay/confirm.
     */
    private String mDeveloperPayload;
    /**
     * Set from the launching intent's extra_sku_buy2 flag. When true, startPurchaseIfReady opens
     * the buy2 checkout without any click.
     */
    boolean mIsBuy2Requested = false;
    /**
     * Null until it is constructed in onCreate, and set back to null when setup fails or the
     * activity is destroyed. The purchase entry points check it and show the 'unavailable' toast
     * when it is null.
     */
    private IabHelper mBillingHelper;
    /**
     * Together with mBillingReady, this gates startPurchaseIfReady. It is only ever set to true,
     * in onServiceConnected.
     */
    private boolean mServiceBound = false;
    private VpnStateService mVpnService;
    /**
     * Sku being bought: buy1 or buy2 for one-off products, plan0, plan2, plan3 or plan4 for
     * subscriptions. Request bodies, billing flows and the final VpnState update all read it, and
     * a purchase is only confirmed when the returned Purchase carries this same sku.
     */
    private String mSelectedSku;
    private boolean mBillingReady = false;
    private double mPrice;
    /**
     * Binding callback for VpnStateService. The service is used to read the VPN state before
     * checkout and to disconnect when the user asks.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast expects the service to return its LocalBinder. The service obtained from it
            // is kept for state checks and disconnects.
            VpnStateService.LocalBinder binder = (VpnStateService.LocalBinder) service;
            mVpnService = binder.getService();
            mServiceBound = true;
            // If billing setup has already finished, this is the second of the two readiness
            // events and may start the buy2 checkout.
            startPurchaseIfReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the reference is cleared and mServiceBound stays true. Code that reaches
            // mVpnService must still test it for null, as the click handlers do before choosing
            // the disconnect dialog.
            mVpnService = null;
        }
    };
    /**
     * Single shared progress dialog. showProgress creates it only when none is held and
     * hideProgress drops the reference, so show calls from overlapping stages produce one dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Ids from the Payssion result. On every poll, confirmPayssionOrder sends the order id in the
     * payload field and sends the transaction id alongside it.
     */
    private String mTransactionId;
    private String mOrderId;
    /**
     * Counts Payssion confirmation polls. It is only incremented here, so the cap of 15 covers
     * every poll made while this activity lives.
     */
    private int mCheckOrderRetry = 0;

    /**
     * Runs the Payssion polling loop on the main thread. Message 100 triggers one confirm request,
     * and each response that is still pending posts message 100 again through scheduleOrderCheck.
     */
    @SuppressLint("HandlerLeak")
    private Handler mCheckOrderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    // Example: the first 15 messages each send one request and raise the counter
                    // to 15. The 16th message finds 15 < 15 false, hides the progress and shows
                    // the pending toast. Rounds are spaced at least 1000 ms apart.
                    if (mCheckOrderRetry < 15) {
                        confirmPayssionOrder();
                        mCheckOrderRetry += 1;
                        Log.d("TAG", "==================mCheckOrderRetry = " + mCheckOrderRetry);
                    } else {
                        hideProgress();
                        Toast.makeText(SubscriptionsActivity.this, getString(R.string.pay_pending), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }


    };

    /**
     * Routes activity results by request code. Code 1003 comes from the Payssion screen. Every
     * other code goes to IabHelper, whose flows here are launched with 1001 for subscriptions and
     * 1002 for products.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the Payssion payment screen
        if (requestCode == 1003) {
            // Result codes of the Payssion screen: 770 carries a PayResponse under the extra
            // "data", 771 only closes the progress, and 772 carries an error description that is
            // logged.
            switch (resultCode) {
                case 770:
                    if (data != null) {
                        // A missing extra or PayResponse leaves the progress dialog as it is and
                        // starts no polling.
                        PayResponse payResponse = (PayResponse) data.getSerializableExtra("data");
                        if (payResponse != null) {
                            handlePayssionResult(payResponse.getTransactionId(), payResponse.getOrderId());
                        }
                    }
                    break;
                case 771:
                    hideProgress();
                    break;
                case 772:
                    hideProgress();
                    if (data != null) {
                        String description = data.getStringExtra("description");
                        Log.v(getClass().getSimpleName(), "RESULT_ERROR" + description);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            // Pass on the activity result to the helper for handling
            if (mBillingHelper != null) {
                // Hands the result to IabHelper so that the pending billing flow started with 1001
                // or 1002 can complete.
                mBillingHelper.handleActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * Stores the Payssion ids for confirmPayssionOrder and starts the polling loop. The first
     * confirm request goes out after the 1000 ms delay in scheduleOrderCheck. The progress stays
     * up until the round that ends the loop closes it.
     */
    private void handlePayssionResult(String transId, String orderId) {
        mOrderId = orderId;
        mTransactionId = transId;
        Log.d("TAG", "===============handlePayssionPayResult" + " transId = " + transId + " ,orderId = " + mOrderId);
        showProgress();
        scheduleOrderCheck();
    }

    /**
     * Binds VpnStateService and starts billing setup; both finish asynchronously. Each completion
     * calls startPurchaseIfReady, so the order in which they finish does not matter. The plan list
     * is drawn from VpnState right away, before either finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        ButterKnife.bind(this);
        Intent i = new Intent(SubscriptionsActivity.this, VpnStateService.class);
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Read here so that startPurchaseIfReady sees it whichever readiness callback arrives
        // first.
        mIsBuy2Requested = getIntent().getBooleanExtra("extra_sku_buy2", false);
        mSelectedSku = null;
        mBillingHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        mBillingHelper.enableDebugLogging(true);
        // On failure the helper is dropped, so later purchase attempts show the 'unavailable'
        // toast. On success, billing is marked ready and the buy2 checkout may start.
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    // in-app billing not supported
                    if (mBillingHelper != null) {
                        mBillingHelper = null;
                    }
                } else {
                    if (mBillingHelper != null) {
                        mBillingReady = true;
                        startPurchaseIfReady();
                    }
                }
            }
        });

        refreshPlanUI();
    }

    /**
     * Opens the buy2 checkout only when the service is bound, billing is ready and buy2 was
     * requested by the intent. Example: billing setup finishes first, sees mServiceBound false and
     * does nothing; then onServiceConnected calls this again with all three true, and the checkout
     * opens.
     */
    private void startPurchaseIfReady() {
        if (mServiceBound && mBillingReady && mIsBuy2Requested) {
            // Sets the same shared fields the click handlers set, so the confirm dialog and the
            // order requests treat this like a tap on a buy2 product.
            this.mSelectedSku = "buy2";
            this.mPrice = 1.99;
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("PurchaseSku", mSelectedSku);
            AppsFlyerLib.getInstance().trackEvent(SubscriptionsActivity.this, "Pay", param);
            // A connected VPN first gets the disconnect dialog. A null service, whether not yet
            // bound or disconnected, is treated as not connected.
            if (mVpnService != null && mVpnService.getState() == VpnStateService.State.CONNECTED) {
                showDisconnectDialogForBuy();
            } else {
                showPurchaseConfirmDialog();
            }
        }
    }

    /**
     * Asks whether to disconnect the VPN before a one-off product purchase. Both buttons continue
     * to the buy confirmation; the positive one calls disconnect first.
     */
    private void showDisconnectDialogForBuy() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.disconnect_vpn_when_pay)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.button_text_disconnect,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // mVpnService is not rechecked here. The dialog is only shown
                                // after the caller found it non-null and connected.
                                mVpnService.disconnect();
                                showPurchaseConfirmDialog();
                            }
                        })
                .setNegativeButton(R.string.button_text_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPurchaseConfirmDialog();
                    }
                }).show();
    }

    /**
     * Same choice for subscriptions, except that both buttons go straight to
     * submitSubscriptionOrder. The confirmation already happened in onSubscribeClicked.
     */
    private void showDisconnectDialogForSubscribe() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.disconnect_vpn_when_pay)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.button_text_disconnect,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mVpnService.disconnect();
                                // An active subscription (selectedIndex 0) means the new plan
                                // replaces the current one, whose sku is passed as the plan to
                                // replace. Otherwise no old sku is given.
                                boolean isSub = VpnState.selectedIndex == 0;
                                String sku = isSub ? VpnState.selectedName : null;
                                submitSubscriptionOrder(isSub, sku);
                            }
                        })
                .setNegativeButton(R.string.button_text_ignore, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean isSub = VpnState.selectedIndex == 0;
                        String sku = isSub ? VpnState.selectedName : null;
                        submitSubscriptionOrder(isSub, sku);
                    }
                }).show();
    }

    /**
     * Final confirmation for a Google Play purchase. It records the choice with AppsFlyer and
     * Flurry, then branches on the selected sku.
     */
    private void showPurchaseConfirmDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.dialog_buy_confirm_title).setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.button_text_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, Object> param = new HashMap<String, Object>();
                        param.put("action", "Google");
                        AppsFlyerLib.getInstance().trackEvent(SubscriptionsActivity.this, "In-app Payment", param);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "Google");
                        FlurryAgent.logEvent("In-app_Payment", params);
                        // buy1 and buy2 are one-off products and go through submitProductOrder.
                        // Any other sku is treated as a subscription plan.
                        if (TextUtils.equals(mSelectedSku, "buy1") ||
                                TextUtils.equals(mSelectedSku, "buy2")) {
                            submitProductOrder();
                        } else {
                            boolean isSub = VpnState.selectedIndex == 0;
                            String sku = isSub ? VpnState.selectedName : null;
                            submitSubscriptionOrder(isSub, sku);
                        }
                    }
                }).setNegativeButton(R.string.button_text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling is reported only to AppsFlyer, and the selected sku stays as it was.
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("action", "Cancel");
                AppsFlyerLib.getInstance().trackEvent(SubscriptionsActivity.this, "In-app Payment", param);
            }
        }).show();
    }

    /**
     * Redraws plan state from VpnState. selectedIndex 0 means an active subscription whose sku is
     * in selectedName; any other index shows the not-subscribed title and the restore button. The
     * method only disables rows and never re-enables them, so rows locked earlier stay locked for
     * the life of the view.
     */
    private void refreshPlanUI() {
        if (VpnState.selectedIndex == 0) {
            mTitle.setText(R.string.upgrade_your_subscription);
            mRecoverBtn.setVisibility(View.GONE);
            // Subscribers see neither the one-off product section nor the restore button.
            findViewById(R.id.in_app_billing_title).setVisibility(View.GONE);
            findViewById(R.id.fl_in_app_billing_frame).setVisibility(View.GONE);
            Log.d("TAG", "================refreshUI AppState.gPurchaseSKU = " + VpnState.selectedName);
            // position of the subscribed plan in the list, from 1 to 4
            int subscribedPlan;
            // Maps the plan sku to its row. The first row's sku is plan0, and the other rows match
            // their row number. Any other sku returns early once the title and hidden sections are
            // set, leaving every row enabled.
            switch (VpnState.selectedName) {
                case "plan0":
                    subscribedPlan = 1;
                    break;
                case "plan2":
                    subscribedPlan = 2;
                    break;
                case "plan3":
                    subscribedPlan = 3;
                    break;
                case "plan4":
                    subscribedPlan = 4;
                    break;
                default:
                    return;
            }
            // the subscribed plan and the plans listed before it can no longer be chosen;
            // the ones before it are marked as a downgrade
            mPlan1Icon.setEnabled(false);
            mPlan1Text.setTextColor(getResources().getColor(R.color.subscription_disable));
            mPlan1Btn.setEnabled(false);
            // Example: plan3 gives subscribedPlan 3. Rows 1 and 2 are disabled with the downgrade
            // warning, row 3 is disabled and labelled subscribed, and row 4 stays enabled as the
            // only upgrade.
            if (subscribedPlan > 1) {
                mPlan1Btn.setText(R.string.downgrade_warning);
            } else {
                mPlan1Btn.setText(R.string.subscribed);
            }
            mPlan1Btn.setClickable(false);
            if (subscribedPlan >= 2) {
                mPlan2Icon.setEnabled(false);
                mPlan2Text.setTextColor(getResources().getColor(R.color.subscription_disable));
                mPlan2Btn.setEnabled(false);
                if (subscribedPlan > 2) {
                    mPlan2Btn.setText(R.string.downgrade_warning);
                } else {
                    mPlan2Btn.setText(R.string.subscribed);
                }
                mPlan2Btn.setClickable(false);
            }
            if (subscribedPlan >= 3) {
                mPlan3Icon.setEnabled(false);
                mPlan3Text.setTextColor(getResources().getColor(R.color.subscription_disable));
                mPlan3Btn.setEnabled(false);
                if (subscribedPlan > 3) {
                    mPlan3Btn.setText(R.string.downgrade_warning);
                } else {
                    mPlan3Btn.setText(R.string.subscribed);
                }
                mPlan3Btn.setClickable(false);
            }
            // Only plan4 reaches this row, so at plan4 nothing is left to pick.
            if (subscribedPlan == 4) {
                mPlan4Icon.setEnabled(false);
                mPlan4Text.setTextColor(getResources().getColor(R.color.subscription_disable));
                mPlan4Btn.setEnabled(false);
                mPlan4Btn.setText(R.string.subscribed);
                mPlan4Btn.setClickable(false);
            }
        } else {
            // Users without a subscription see the add-subscription title and the restore button.
            // The product section keeps its layout visibility.
            mTitle.setText(R.string.add_your_subscribe_your_vpn_service);
            mRecoverBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tears down what onCreate set up: it unbinds the service, disposes billing, and cancels
     * in-flight Volley requests by tag so their listeners are not delivered to this finished
     * activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        if (mBillingHelper != null) {
            try {
                // dispose can throw while an async billing operation runs. The exception is only
                // logged, and the helper reference is dropped anyway.
                mBillingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            mBillingHelper = null;
        }
        // subscribe, inAppBilling and confirmPay match the tags set on the order and confirm
        // requests built in this class.
        VolleyManager.cancelAll("subscribe");
        VolleyManager.cancelAll("inAppBilling");
        VolleyManager.cancelAll("confirmPay");
        VolleyManager.cancelAll("verifyPayload");
    }

    @OnClick(R.id.ic_back)
    void onIcBackClick(View view) {
        finish();
    }

    /**
     * Tap on the one-off product. It selects buy1 at a price of 4 and goes through the same
     * disconnect check and confirmation as the buy2 path.
     */
    @OnClick(R.id.fl_in_app_billing_frame)
    void onInAppBillingClick(View view) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("PurchaseSku", mSelectedSku);
        AppsFlyerLib.getInstance().trackEvent(SubscriptionsActivity.this, "Pay", param);
        this.mSelectedSku = "buy1";
        this.mPrice = 4;
        if (mVpnService != null && mVpnService.getState() == VpnStateService.State.CONNECTED) {
            showDisconnectDialogForBuy();
        } else {
            showPurchaseConfirmDialog();
        }
    }

    /**
     * FDSdk is stopped here and started in onResume with the root layout, so the two calls stay
     * paired with the screen's visible lifetime.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FDSdk.getInstance().onStop();
    }

    /**
     * Restore reads the server's record for this device. checkVipState also calls showProgress,
     * but the null check in showProgress keeps it to one dialog.
     */
    @OnClick(R.id.already_vip)
    void onRestoreVIPClicked(View view) {
        showProgress();
        checkVipState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FDSdk.getInstance().onStart(this, findViewById(R.id.root_layout));
    }

    /**
     * All four plan frames share this handler. The tapped view id is captured before the dialog so
     * the positive button can map it to a sku and price. Example: frame 3 selects plan3 at 4.17;
     * with the VPN connected the disconnect dialog follows, otherwise the subscription order is
     * submitted straight away.
     */
    @OnClick({R.id.fl_subscribe_frame_1, R.id.fl_subscribe_frame_2, R.id.fl_subscribe_frame_3, R.id.fl_subscribe_frame_4})
    void onSubscribeClicked(View view) {
        final int id = view.getId();
        new AlertDialog.Builder(this).setMessage(R.string.dialog_sub_confirm_title).setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.button_text_sub, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (id) {
                            case R.id.fl_subscribe_frame_1:
                                mSelectedSku = "plan0";
                                mPrice = 4.99;
                                break;
                            case R.id.fl_subscribe_frame_2:
                                mSelectedSku = "plan2";
                                mPrice = 4.67;
                                break;
                            case R.id.fl_subscribe_frame_3:
                                mSelectedSku = "plan3";
                                mPrice = 4.17;
                                break;
                            case R.id.fl_subscribe_frame_4:
                                mSelectedSku = "plan4";
                                mPrice = 3.33;
                                break;
                        }
                        // Only the four frame ids reach this handler, so the switch always sets
                        // mSelectedSku and this check passes.
                        if (mSelectedSku != null) {
                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("PurchaseSku", mSelectedSku);
                            AppsFlyerLib.getInstance().trackEvent(SubscriptionsActivity.this, "Pay", param);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("PurchaseSku", mSelectedSku);
                            FlurryAgent.logEvent("Pay", params);
                            if (mVpnService != null && mVpnService.getState() == VpnStateService.State.CONNECTED) {
                                showDisconnectDialogForSubscribe();
                            } else {
                                boolean isSub = VpnState.selectedIndex == 0;
                                String sku = isSub ? VpnState.selectedName : null;
                                submitSubscriptionOrder(isSub, sku);
                            }
                        }
                        // The confirmation event is logged on every positive tap, after the order
                        // has been started.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "subscribe");
                        FlurryAgent.logEvent("Subscribe-confirmation", params);
                    }
                })
                .setNegativeButton(R.string.button_text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("action", "cancel");
                        FlurryAgent.logEvent("Subscribe-confirmation", params);
                    }
                }).show();
    }

    /**
     * Completion of a one-off product purchase (request 1002). Every result is first reported to
     * AppsFlyer, Flurry and LogUploader with the selected sku. Failures end the flow with a toast
     * chosen by response code. A success is checked for payload and then for sku before it is sent
     * to /api/v1/pay/confirm.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            // A null helper means setup failed or the activity was destroyed, so the result is not
            // processed.
            if (mBillingHelper == null) {
                hideProgress();
                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.google_pay_unavailable);
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("response_code", IabHelper.getResponseDesc(result.getResponseCode()));
                AppsFlyerLib.getInstance().trackEvent(SubscriptionsActivity.this, "Pay_Result", params);
                Map<String, String> data = new HashMap<String, String>();
                data.put("response_code", IabHelper.getResponseDesc(result.getResponseCode()));
                FlurryAgent.logEvent("Pay_Result", data);
                LogUploader.uploadPayResult(IabHelper.getResponseDesc(result.getResponseCode()), mSelectedSku);
                if (result.isFailure()) {
                    hideProgress();
                    // A cancelled purchase only closes the progress dialog. The two
                    // subscription-specific codes get their own messages, and every other failure
                    // gets a generic billing error.
                    if (result.getResponseCode() == IabHelper.SUBSCRIPTIONS_NOT_AVAILABLE) {
                        DisplayUtils.showToastText(SubscriptionsActivity.this,
                                SubscriptionsActivity.this.getString(R.string.google_pay_error_sub_not_support));
                    } else if (result.getResponseCode() == IabHelper.SUBSCRIPTION_UPDATE_NOT_AVAILABLE) {
                        DisplayUtils.showToastText(SubscriptionsActivity.this,
                                SubscriptionsActivity.this.getString(R.string.google_pay_error_sub_upgrade_not_support));

                    } else if (result.getResponseCode() == IabHelper.USER_CANCELLED) {
                        // user canceled, nothing to show
                    } else {
                        DisplayUtils.showToastText(SubscriptionsActivity.this,
                                SubscriptionsActivity.this.getString(R.string.inapp_billing_pay_error));
                    }
                } else {
                    // The payload must equal the one the backend issued in submitProductOrder. A
                    // mismatch ends the flow before anything is sent to the server.
                    if (!mDeveloperPayload.equals(purchase.getDeveloperPayload())) {
                        hideProgress();
                        DisplayUtils.showToast(SubscriptionsActivity.this, R.string.google_pay_error_auth);
                        return;
                    }
                    final Context context = getApplicationContext();
                    // Only a purchase of the selected sku is confirmed. The body carries the
                    // product fields (token, order id) and the subscription fields (signature,
                    // signedData), the same shape and endpoint that mSubscribePurchaseListener
                    // uses.
                    if (purchase.getSku().equals(mSelectedSku)) {
                        JSONObject userInfo = new JSONObject(ApiHelper.buildDeviceParams(context));
                        JSONObject content = new JSONObject();
                        try {
                            content.put("user", userInfo);
                            content.put("order_id", purchase.getOrderId());
                            content.put("payload", mDeveloperPayload);
                            // for both in-app billing & subscription
                            content.put("token", purchase.getToken());
                            content.put("sku", mSelectedSku);
                            // for subscription
                            content.put("signature", purchase.getSignature());
                            content.put("signedData", purchase.getSignedData());
                        } catch (JSONException e) {
                            // A JSONException from put is only logged, and the request is still
                            // sent with the fields added so far.
                            e.printStackTrace();
                        }
                        String requestUrl = ApiHelper.buildUrl("/api/v1/pay/confirm");
                        final JsonObjectRequest request = new JsonObjectRequest(
                                Request.Method.POST,
                                requestUrl,
                                content,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (ApiHelper.isResponseOk(SubscriptionsActivity.this, response)) {
                                            // The data field is read as a boolean; a missing value
                                            // gives false and takes the auth-error branch.
                                            boolean result = response.optBoolean("data");
                                            if (result) {
                                                //Vip data at server
                                                VpnState.selectedIndex = 2;
                                                // A product is recorded as selectedIndex 2 with its
                                                // sku, and VipChangedEvent is posted on GlobalBus.
                                                // refreshPlanUI then takes its non-subscriber
                                                // branch.
                                                VpnState.selectedName = purchase.getSku();
                                                GlobalBus.BUS.post(VipChangedEvent.create());
                                                refreshPlanUI();
                                                showVipDialog();
                                            } else {
                                                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.google_pay_error_auth);
                                            }
                                        } else {
                                            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                                        }
                                        // Progress is closed on every response path, after any
                                        // dialog or toast has been shown.
                                        hideProgress();
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        hideProgress();
                                        DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                                    }
                                });
                        // The tag lets onDestroy cancel this request.
                        request.setTag("confirmPay");
                        VolleyManager.addRequest(request);
                    }
                }
            }
        }
    };

    /**
     * Runs after an owned buy1 or buy2 has been consumed in queryInventoryAndPurchase. On success
     * it launches the purchase flow for mSelectedSku with the stored payload, since Google Play
     * only sells a managed product again once it is consumed.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase,
                                      BillingResult result) {
            Log.d("RechargeFragment", "Consumption finished. Purchase: " + purchase + ", result: "
                    + result);
            // A null helper means the activity was destroyed or setup failed, and the chain stops
            // here.
            if (mBillingHelper == null) {
                return;
            }
            if (result.isSuccess()) {
                try {
                    // Request code 1002 matches the direct launch in queryInventoryAndPurchase, so
                    // both paths report to mPurchaseFinishedListener.
                    mBillingHelper.launchPurchaseFlow(SubscriptionsActivity.this, mSelectedSku,
                            1002, mPurchaseFinishedListener,
                            mDeveloperPayload);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                    hideProgress();
                    DisplayUtils.showToastText(SubscriptionsActivity.this,
                            SubscriptionsActivity.this.getString(R.string.google_pay_error));
                }
            } else {
                hideProgress();
                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                Log.d("RechargeFragment", "Error while consuming: " + result);
            }
            Log.d("RechargeFragment", "End consumption flow.");
        }
    };

    /**
     * Completion of a subscription purchase or plan change (request 1001). It follows
     * mPurchaseFinishedListener step by step. The differences are that a confirmed purchase is
     * recorded as a subscription (selectedIndex 0), no VipChangedEvent is posted, and other
     * failures show the plain billing error.
     */
    IabHelper.OnIabPurchaseFinishedListener mSubscribePurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
            if (mBillingHelper == null) {
                hideProgress();
                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.google_pay_unavailable);
            } else {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("response_code", IabHelper.getResponseDesc(result.getResponseCode()));
                AppsFlyerLib.getInstance().trackEvent(SubscriptionsActivity.this, "Pay_Result", params);
                Map<String, String> data = new HashMap<String, String>();
                data.put("response_code", IabHelper.getResponseDesc(result.getResponseCode()));
                FlurryAgent.logEvent("Pay_Result", data);
                LogUploader.uploadPayResult(IabHelper.getResponseDesc(result.getResponseCode()), mSelectedSku);
                if (result.isFailure()) {
                    hideProgress();
                    if (result.getResponseCode() == IabHelper.SUBSCRIPTIONS_NOT_AVAILABLE) {
                        DisplayUtils.showToastText(SubscriptionsActivity.this,
                                SubscriptionsActivity.this.getString(R.string.google_pay_error_sub_not_support));
                    } else if (result.getResponseCode() == IabHelper.SUBSCRIPTION_UPDATE_NOT_AVAILABLE) {
                        DisplayUtils.showToastText(SubscriptionsActivity.this,
                                SubscriptionsActivity.this.getString(R.string.google_pay_error_sub_upgrade_not_support));
                    } else if (result.getResponseCode() == IabHelper.USER_CANCELLED) {
                        // user canceled, nothing to show
                    } else {
                        DisplayUtils.showToastText(SubscriptionsActivity.this,
                                SubscriptionsActivity.this.getString(R.string.google_pay_error));
                    }
                } else {
                    // Same payload check as the product listener, against the payload issued in
                    // submitSubscriptionOrder.
                    if (!mDeveloperPayload.equals(purchase.getDeveloperPayload())) {
                        hideProgress();
                        DisplayUtils.showToast(SubscriptionsActivity.this, R.string.google_pay_error_auth);
                        return;
                    }
                    final Context context = getApplicationContext();
                    if (purchase.getSku().equals(mSelectedSku)) {
                        JSONObject userInfo = new JSONObject(ApiHelper.buildDeviceParams(context));
                        JSONObject content = new JSONObject();
                        try {
                            content.put("user", userInfo);
                            content.put("order_id", purchase.getOrderId());
                            content.put("payload", mDeveloperPayload);
                            // for both in-app billing & subscription
                            content.put("token", purchase.getToken());
                            content.put("sku", mSelectedSku);
                            // for subscription
                            content.put("signature", purchase.getSignature());
                            content.put("signedData", purchase.getSignedData());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String requestUrl = ApiHelper.buildUrl("/api/v1/pay/confirm");
                        final JsonObjectRequest request = new JsonObjectRequest(
                                Request.Method.POST,
                                requestUrl,
                                content,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        if (ApiHelper.isResponseOk(SubscriptionsActivity.this, response)) {
                                            boolean result = response.optBoolean("data");
                                            if (result) {
                                                //Vip data at server
                                                VpnState.selectedIndex = 0;
                                                // selectedIndex 0 with the new plan sku makes
                                                // refreshPlanUI lock the new row and the rows before
                                                // it.
                                                VpnState.selectedName = purchase.getSku();
                                                refreshPlanUI();
                                                showVipDialog();
                                            } else {
                                                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.google_pay_error_auth);
                                            }
                                        } else {
                                            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                                        }
                                        hideProgress();
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                        hideProgress();
                                        DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                                    }
                                });
                        // Shares the confirmPay tag with the product listener, so onDestroy
                        // cancels either kind of confirmation.
                        request.setTag("confirmPay");
                        VolleyManager.addRequest(request);
                    }
                }
            }
        }
    };

    /**
     * First phase of a subscription: it asks the backend for a developer payload, then launches
     * billing. isSubscription is true when a plan is already active, and sku is then that current
     * plan; the new plan always comes from mSelectedSku. Example: current plan2, user taps row 4.
     * The body sends plan4, and the replacing flow starts for plan4 with [plan2] as the
     * subscription to replace.
     */
    private void submitSubscriptionOrder(final boolean isSubscription, final String sku) {
        if (mBillingHelper == null) {
            DisplayUtils.showToast(this, R.string.google_pay_unavailable);
        } else {
            showProgress();
            final Context context = getApplicationContext();
            JSONObject userInfo = new JSONObject(ApiHelper.buildDeviceParams(context));
            JSONObject content = new JSONObject();
            try {
                content.put("user", userInfo);
                content.put("sku", mSelectedSku);
                // payPlatform separates this order from the product order, which sends
                // GOOGLE_PRODUCTS instead.
                content.put("payPlatform", "GOOGLE_SUBSCRIPTIONS");// for subs
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String requestUrl = ApiHelper.buildUrl("/api/v1/pay/submmit");
            final JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    requestUrl,
                    content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ApiHelper.isResponseOk(context, response)) {
                                // The payload is stored before launching so the listener can
                                // compare it with the payload returned on the Purchase.
                                mDeveloperPayload = response.optString("data");
                                try {
                                    if (isSubscription) {
                                        // replace the current subscription
                                        List<String> skuList = new ArrayList<String>();
                                        skuList.add(sku);
                                        // 1001 is the request code for both subscription flows,
                                        // and onActivityResult hands it to the helper like any
                                        // code other than 1003.
                                        mBillingHelper.launchReplacingPurchaseFlow(SubscriptionsActivity.this,
                                                mSelectedSku, "subs", skuList,
                                                1001,
                                                mSubscribePurchaseListener, mDeveloperPayload);
                                    } else {
                                        // subscribe
                                        mBillingHelper.launchSubscriptionPurchaseFlow(
                                                SubscriptionsActivity.this,
                                                mSelectedSku,
                                                1001,
                                                mSubscribePurchaseListener,
                                                mDeveloperPayload);
                                    }
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    // An operation already running in the helper makes the launch
                                    // throw. The purchase is then abandoned with an error toast
                                    // and the progress closed.
                                    e.printStackTrace();
                                    hideProgress();
                                    DisplayUtils.showToastText(SubscriptionsActivity.this, getString(R.string.google_pay_error));
                                }
                            } else {
                                hideProgress();
                                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // ApiHelper.handleRequestError receives the raw error before the
                            // generic network toast is shown.
                            ApiHelper.handleRequestError(context, error);
                            hideProgress();
                            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                        }
                    });
            request.setTag("subscribe");
            VolleyManager.addRequest(request);
        }
    }

    /**
     * Replaces any pending poll with one due in 1000 ms, so at most one check is queued even when
     * several paths schedule at once.
     */
    private void scheduleOrderCheck() {
        mCheckOrderHandler.removeMessages(100);
        mCheckOrderHandler.sendEmptyMessageDelayed(100, 1000);
    }

    /**
     * One Payssion confirmation round. COMPLETE finishes the purchase the way the Google Play
     * listeners do: selectedIndex 2 plus VipChangedEvent for buy1 and buy2, selectedIndex 0
     * otherwise. INIT or a missing data object schedules another round, and any other status ends
     * with an auth error. A failed response or a network error ends the polling at once.
     */
    private void confirmPayssionOrder() {
        JSONObject userInfo = new JSONObject(ApiHelper.buildDeviceParams(getApplicationContext()));
        JSONObject content = new JSONObject();
        try {
            content.put("user", userInfo);
            content.put("sku", mSelectedSku);
            // The Payssion order id goes in the payload field, the same field name the Google
            // confirm request uses for the developer payload.
            content.put("payload", mOrderId);
            content.put("transactionId", mTransactionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("TAG", "=============/api/v1/payssion/confirm content = " + content);

        String requestUrl = ApiHelper.buildUrl("/api/v1/payssion/confirm");

        Log.d("TAG", "=============/api/v1/payssion/confirm requestUrl = " + requestUrl);

        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                requestUrl,
                content,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", "==================confirm response = " + response);
                        if (ApiHelper.isResponseOk(SubscriptionsActivity.this, response)) {
                            JSONObject data = response.optJSONObject("data");
                            if (data == null) {
                                // invalid response.
                                scheduleOrderCheck();
                            } else {
                                String statusType = data.optString("statusType");
                                if (TextUtils.equals("COMPLETE", statusType)) {
                                    // confirm success.
                                    hideProgress();

                                    // The sku chosen before the Payssion screen decides whether
                                    // the result is recorded as a product or as a subscription.
                                    if (TextUtils.equals(mSelectedSku, "buy1") ||
                                            TextUtils.equals(mSelectedSku, "buy2")) {
                                        VpnState.selectedIndex = 2;
                                        VpnState.selectedName = mSelectedSku;
                                        GlobalBus.BUS.post(VipChangedEvent.create());
                                        refreshPlanUI();
                                        showVipDialog();
                                    } else {
                                        // subscribe success.
                                        VpnState.selectedIndex = 0;
                                        VpnState.selectedName = mSelectedSku;
                                        refreshPlanUI();
                                        showVipDialog();
                                    }
                                } else if (TextUtils.equals("INIT", statusType)) {
                                    // The next round still goes through the handler, so the
                                    // 15-poll cap applies.
                                    scheduleOrderCheck();
                                } else {
                                    // confirm error
                                    hideProgress();
                                    DisplayUtils.showToast(SubscriptionsActivity.this, R.string.google_pay_error_auth);
                                }
                            }
                        } else {
                            hideProgress();
                            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Unlike an INIT status, a transport error is not retried.
                Log.d("TAG", "=============onErrorResponse = " + error.getMessage());
                hideProgress();
                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
            }
        });
        request.setTag("payssionConfirm");
        VolleyManager.addRequest(request);
    }

    /**
     * First phase of a one-off product purchase. The backend issues a payload for mSelectedSku,
     * then queryInventoryAndPurchase decides whether an owned copy must be consumed before buying.
     */
    private void submitProductOrder() {
        if (mBillingHelper == null) {
            DisplayUtils.showToast(this, R.string.google_pay_unavailable);
        } else {
            showProgress();
            final Context context = getApplicationContext();
            JSONObject userInfo = new JSONObject(ApiHelper.buildDeviceParams(context));
            JSONObject content = new JSONObject();
            try {
                content.put("user", userInfo);
                content.put("sku", mSelectedSku);
                content.put("payPlatform", "GOOGLE_PRODUCTS");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String requestUrl = ApiHelper.buildUrl("/api/v1/pay/submmit");
            final JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST,
                    requestUrl,
                    content,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ApiHelper.isResponseOk(context, response)) {
                                mDeveloperPayload = response.optString("data");
                                // The billing step starts only after the payload is stored,
                                // because both the consume path and the direct purchase pass
                                // mDeveloperPayload.
                                queryInventoryAndPurchase();
                            } else {
                                hideProgress();
                                DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ApiHelper.handleRequestError(context, error);
                            hideProgress();
                            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                        }
                    }
            );
            request.setTag("inAppBilling");
            VolleyManager.addRequest(request);
        }
    }

    /**
     * Checks what the account already owns before buying. Example: the user picked buy1 and the
     * inventory still holds a buy1 purchase, so it is consumed and mConsumeFinishedListener starts
     * the purchase. With no matching owned product, the purchase flow starts at once with request
     * code 1002.
     */
    private void queryInventoryAndPurchase() {
        try {
            mBillingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                    Purchase purchase1 = inventory.getPurchase("buy1");
                    Purchase purchase2 = inventory.getPurchase("buy2");
                    Log.d("TAG", "================buy1 = " + purchase1);
                    Log.d("TAG", "================buy2 = " + purchase2);
                    // A stored purchase is consumed only when its sku is the selected one, so an
                    // owned buy2 does not hold up a buy1 purchase.
                    if (purchase1 != null
                            && TextUtils.equals(purchase1.getSku(), mSelectedSku)) {
                        // consume
                        try {
                            mBillingHelper.consumeAsync(purchase1,
                                    mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            hideProgress();
                            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                        }
                    } else if (purchase2 != null
                            && TextUtils.equals(purchase2.getSku(), mSelectedSku)) {
                        // consume
                        try {
                            mBillingHelper.consumeAsync(purchase2,
                                    mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            hideProgress();
                            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
                        }
                    } else {
                        try {
                            mBillingHelper.launchPurchaseFlow(SubscriptionsActivity.this,
                                    mSelectedSku, 1002,
                                    mPurchaseFinishedListener, mDeveloperPayload);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                            hideProgress();
                            DisplayUtils.showToastText(SubscriptionsActivity.this, SubscriptionsActivity.this.getString(R.string.google_pay_error));
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The inventory query itself could not start because another helper operation is
            // running.
            e.printStackTrace();
            hideProgress();
            DisplayUtils.showToast(SubscriptionsActivity.this, R.string.main_net_error);
        }
    }

    /**
     * Shows the VIP confirmation dialog and also sets VpnState.connected to true. Its only button
     * dismisses it.
     */
    private void showVipDialog() {
        VpnState.connected = true;
        final View vipDialog = LayoutInflater.from(SubscriptionsActivity.this).inflate(R.layout.vip_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(SubscriptionsActivity.this, R.style.VipDialog).setView(vipDialog).create();
        View finish = ButterKnife.findById(vipDialog, R.id.finish_dialog);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void checkVipState() {
        showProgress();
        // The body carries just the device parameters under "user".
        JSONObject content = new JSONObject(ApiHelper.buildDeviceParams(VPNApplication.getAppContext()));
        JSONObject body = new JSONObject();
        try {
            body.put("user", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestUrl = ApiHelper.buildUrl("/api/v1/user/basic/data");

        final JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                requestUrl,
                body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Progress is closed first, so the later branches only add a message.
                        hideProgress();
                        if (ApiHelper.isResponseOk(VPNApplication.getAppContext(), response)) {
                            JSONObject data = response.optJSONObject("data");
                            Gson gson = new Gson();
                            // A null data object, a non-VIP user type or a failed response ends
                            // here without any message.
                            if (data != null) {
                                DeviceInfo info = gson.fromJson(data.toString(), DeviceInfo.class);
                                if (TextUtils.equals(info.getUserType(), "VIP")) {
                                    // Restore only counts subscriptions. A VIP whose effective
                                    // product is buy1 or buy2 is recorded as selectedIndex 2 but
                                    // reported through the failure dialog. Any other product is
                                    // recorded as the active plan (selectedIndex 0), and the list
                                    // is redrawn.
                                    if (TextUtils.equals(info.getEffectiveProductId(), "buy1") ||
                                            TextUtils.equals(info.getEffectiveProductId(), "buy2")) {
                                        VpnState.selectedIndex = 2;
                                        VpnState.selectedName = info.getEffectiveProductId();
                                        onRestoreFailed();
                                    } else {
                                        VpnState.selectedIndex = 0;
                                        VpnState.selectedName = info.getEffectiveProductId();
                                        onRestoreSuccess();
                                    }
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // An error only closes the progress dialog.
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress();
            }
        });
        // This tag is not among those cancelled in onDestroy.
        request.setTag("checkUserVipState");
        VolleyManager.addRequest(request);
    }

    /**
     * checkVipState has already set selectedIndex to 0, so refreshPlanUI switches to the
     * subscriber view and locks the plan rows.
     */
    private void onRestoreSuccess() {
        // for vip, show icons, refresh title
        refreshPlanUI();
        hideProgress();
        DisplayUtils.showToast(VPNApplication.getAppContext(), R.string.dialog_restore_success_des);
    }

    /**
     * The failure dialog only explains and closes. VpnState keeps the product values set by
     * checkVipState.
     */
    private void onRestoreFailed() {
        hideProgress();
        new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_restore_failed_des)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(R.string.dialog_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Opens the shared indeterminate, cancelable dialog only when none is held, so each stage can
     * call it without stacking dialogs.
     */
    public void showProgress() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(SubscriptionsActivity.this,
                    null, getString(R.string.querying), true, true);
        }
    }

    public void hideProgress() {
        // Clearing the field lets the next showProgress create a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }
}
