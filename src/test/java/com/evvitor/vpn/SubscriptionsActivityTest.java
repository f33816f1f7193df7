/*
 * Tests SubscriptionsActivity with the local ApiServer and an InAppBillingService instance
 * registered as the store's billing service. setUp resets VpnState, registers the VPN state
 * service, installs a fresh store and creates a new user. Helpers open the screen, confirm dialogs
 * by their message, wait for the store's buy intent and send back the store's answer. Request
 * counts on the shared server build up across tests, so each check compares with a count taken
 * before the action. The last test feeds Payssion results and follows the polling of the confirm
 * endpoint.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.evvitor.vpn.connection.VpnStateService;
import com.evvitor.vpn.connection.data.VpnInfo;
import com.evvitor.vpn.model.VpnState;
import com.payssion.android.sdk.model.PayResponse;
import com.ralnetor.test.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Plans by VPN state, subscribing, buying a product, the Payssion result. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsActivityTest {
    /**
     * Plan buttons 1 to 4 in order, so PLANS[i] is plan i+1.
     */
    private static final int[] PLANS = {R.id.btn_sub_1, R.id.btn_sub_2, R.id.btn_sub_3, R.id.btn_sub_4};
    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = ApiServer.shared();
    private VpnStateService vpn;
    /**
     * Records the buy intents it receives and holds the result it returns for a purchase.
     */
    private InAppBillingService store;

    @Before
    public void setUp() {
        VpnState.reset();
        vpn = TestUtil.registerVpnStateService();
        store = new InAppBillingService(app);
        registerStore(store);
        TestUtil.newUser();
    }

    /** The store's billing service as installed on a phone; null for none answering. */
    private void registerStore(InAppBillingService binder) {
        // Binding the store's billing intent returns the given binder; null leaves billing
        // unavailable, as the buy2 test shows.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), binder);
    }

    private SubscriptionsActivity open(boolean buy2) {
        Intent intent = new Intent(app, SubscriptionsActivity.class).putExtra("extra_sku_buy2", buy2);
        SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class, intent).setup().get();
        // Lets the billing connection and the posted setup work run before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Checks the latest dialog's message and presses one of its buttons. */
    private void answer(int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is checked before the click, so an unexpected dialog fails here rather than
        // being pressed.
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForBuy(String sku, String type) {
        // Buy intents are requested off the click path, so the test waits. Every purchase must
        // carry a non-empty developer payload.
        TestUtil.idleUntil(() -> store.lastBuyIntent() != null);
        assertEquals(sku, store.lastBuyIntent().getStringExtra("sku"));
        assertEquals(type, store.lastBuyIntent().getStringExtra("type"));
        assertFalse(store.lastBuyIntent().getStringExtra("developerPayload").isEmpty());
    }

    /** The store's purchase screen answers; then the pay result log has reached the server. */
    private void storeAnswers(Activity activity) {
        // Taken first, so the wait below ends only on a pay-log request made after this answer.
        int logged = server.requestCount("/api/v1/log/pay");
        // The answer is sent back with the request code the activity used to start the store's
        // purchase screen.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        shadowOf(activity).callOnActivityResult(requestCode, store.resultCode(), store.resultData());
        TestUtil.idleUntil(() -> server.requestCount("/api/v1/log/pay") > logged);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void plansFollowSubscribedPlan() {
        // Subscribed to plan 3: plans 1 and 2 show the downgrade warning, plan 3 shows subscribed,
        // and all three are disabled. Plan 4 stays enabled.
        VpnState.selectedIndex = 0;
        VpnState.selectedName = "plan3";
        SubscriptionsActivity activity = open(false);
        assertEquals(app.getString(R.string.upgrade_your_subscription), text(activity, R.id.subscription_title));
        assertEquals(View.GONE, activity.findViewById(R.id.already_vip).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fl_in_app_billing_frame).getVisibility());
        int[] shown = {R.string.downgrade_warning, R.string.downgrade_warning, R.string.subscribed};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(app.getString(shown[i]), text(activity, PLANS[i]));
            assertFalse(activity.findViewById(PLANS[i]).isEnabled());
        }
        assertTrue(activity.findViewById(R.id.btn_sub_4).isEnabled());

        // A plan name that matches no button leaves all four buttons enabled.
        VpnState.selectedName = "plan9";
        activity = open(false);
        for (int plan : PLANS) {
            assertTrue(activity.findViewById(plan).isEnabled());
        }

        // Without VIP, the screen shows the add-subscription title and the restore button.
        VpnState.reset();
        activity = open(false);
        assertEquals(app.getString(R.string.add_your_subscribe_your_vpn_service),
                text(activity, R.id.subscription_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.already_vip).getVisibility());
    }

    @Test
    public void subscribeLaunchesBillingWithPayloadAndCancelShowsNothing() {
        SubscriptionsActivity activity = open(false);
        int submits = server.requestCount("/api/v1/pay/submmit");
        click(activity, R.id.fl_subscribe_frame_2);
        answer(R.string.dialog_sub_confirm_title, DialogInterface.BUTTON_POSITIVE);
        waitForBuy("plan2", "subs");
        // Exactly one submit request is made per purchase attempt.
        assertEquals(submits + 1, server.requestCount("/api/v1/pay/submmit"));
        // A first subscription replaces nothing, so no oldSkus are sent.
        assertNull(store.lastBuyIntent().getStringArrayListExtra("oldSkus"));

        storeAnswers(activity);
        // The store's default answer here gives no toast and leaves the user not VIP.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(-1, VpnState.selectedIndex);
    }

    @Test
    public void connectedUpgradeAsksToDisconnectAndUnverifiedPurchaseIsNotConfirmed() {
        VpnState.selectedIndex = 0;
        VpnState.selectedName = "plan0";
        // A connected VPN while upgrading adds a second dialog asking to disconnect.
        vpn.connect(new VpnInfo());
        assertEquals(VpnStateService.State.CONNECTED, vpn.getState());
        SubscriptionsActivity activity = open(false);
        click(activity, R.id.fl_subscribe_frame_3);
        answer(R.string.dialog_sub_confirm_title, DialogInterface.BUTTON_POSITIVE);
        answer(R.string.disconnect_vpn_when_pay, DialogInterface.BUTTON_POSITIVE);
        assertEquals(VpnStateService.State.DISABLED, vpn.getState());
        waitForBuy("plan3", "subs");
        // An upgrade from plan0 sends plan0 as the SKU being replaced.
        assertEquals(Arrays.asList("plan0"), store.lastBuyIntent().getStringArrayListExtra("oldSkus"));

        // the store and the server say paid, but the placeholder key verifies no purchase
        store.acceptPurchases();
        server.markStorePaid(store.lastBuyIntent().getStringExtra("developerPayload"));
        int confirms = server.requestCount("/api/v1/pay/confirm");
        storeAnswers(activity);
        // The purchase fails verification, so an error toast shows, no confirm request is sent and
        // the plan stays plan0.
        assertEquals(app.getString(R.string.google_pay_error), ShadowToast.getTextOfLatestToast());
        assertEquals(confirms, server.requestCount("/api/v1/pay/confirm"));
        assertEquals("plan0", VpnState.selectedName);
    }

    @Test
    public void ownedProductIsConsumedBeforeItsPurchaseFlow() {
        // The product is already owned before the screen opens.
        store.own("buy1", "inapp");
        SubscriptionsActivity activity = open(false);
        click(activity, R.id.fl_in_app_billing_frame);
        answer(R.string.dialog_buy_confirm_title, DialogInterface.BUTTON_POSITIVE);
        // the store refuses to sell an owned product, so this buy follows the consume
        waitForBuy("buy1", "inapp");
    }

    @Test
    public void buy2OfferedOnlyWithBillingReady() {
        open(true);
        // With billing ready, the buy2 extra opens the buy confirm dialog as soon as the screen
        // opens.
        answer(R.string.dialog_buy_confirm_title, DialogInterface.BUTTON_POSITIVE);
        waitForBuy("buy2", "inapp");

        registerStore(null);
        // Clears earlier dialogs, so the null check below covers only the screen opened without
        // billing.
        ShadowAlertDialog.reset();
        SubscriptionsActivity activity = open(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(activity, R.id.fl_subscribe_frame_1);
        answer(R.string.dialog_sub_confirm_title, DialogInterface.BUTTON_POSITIVE);
        // Subscribing without a store service ends in the unavailable toast.
        assertEquals(app.getString(R.string.google_pay_unavailable), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the clock a second at a time (letting each poll's answer arrive) until the condition holds. */
    private static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        // A 20-second wall-clock limit. Each pass moves the looper clock 500 ms and sleeps 20 ms
        // of real time, so server responses can arrive.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 20 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    private static void payssionResult(Activity activity, int resultCode, String orderId) {
        // The response carries the transaction id "trans-" plus the order id, and the order id
        // itself; 1003 is the request code the screen handles.
        Intent data = new Intent().putExtra("data", new PayResponse("trans-" + orderId, orderId));
        shadowOf(activity).callOnActivityResult(1003, resultCode, data);
    }

    @Test
    public void payssionPollsUntilCompleteOrFifteenRequests() throws InterruptedException {
        String path = "/api/v1/payssion/confirm";
        SubscriptionsActivity activity = open(false);
        int before = server.requestCount(path);
        payssionResult(activity, 770, "order-pending");
        // Result code 770 with a response shows a progress dialog; code 771 without data closes
        // it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(activity).callOnActivityResult(1003, 771, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tickUntil(() -> app.getString(R.string.pay_pending).equals(ShadowToast.getTextOfLatestToast()));
        // An order that never gets paid is polled exactly 15 times before the pending toast shows.
        assertEquals(before + 15, server.requestCount(path));

        activity = open(false);
        click(activity, R.id.fl_in_app_billing_frame);
        // The buy confirm dialog is dismissed with its negative button before the Payssion result
        // arrives.
        answer(R.string.dialog_buy_confirm_title, DialogInterface.BUTTON_NEGATIVE);
        // A nanoTime-based id is unique, so the shared server has no earlier state for this order.
        String orderId = "order-" + System.nanoTime();
        before = server.requestCount(path);
        payssionResult(activity, 770, orderId);
        // Marking the order paid only after two polls shows that a later poll, not just the first,
        // can complete the purchase.
        int polled = before + 2;
        tickUntil(() -> server.requestCount(path) >= polled);
        server.markPayssionPaid(orderId);
        // A paid order sets product state 2 with the name "buy1".
        tickUntil(() -> VpnState.selectedIndex == 2);
        assertEquals("buy1", VpnState.selectedName);
    }
}
