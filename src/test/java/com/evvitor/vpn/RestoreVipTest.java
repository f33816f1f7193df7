/*
 * Checks the already_vip button on SubscriptionsActivity. setUp resets VpnState, creates a user,
 * registers the VPN state service and opens the screen. Each test sets the user's VIP on the
 * server, clicks, and waits for VpnState to change: a subscription is restored with a toast, a
 * product sets state 2 but shows the restore-failed dialog, and no VIP changes nothing.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import apiserver.ApiServer;
import com.evvitor.vpn.model.VpnState;
import com.ralnetor.test.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** already_vip asks the server and restores what it says. */
@RunWith(RobolectricTestRunner.class)
public class RestoreVipTest {
    private String imei;
    private SubscriptionsActivity activity;

    @Before
    public void setUp() {
        VpnState.reset();
        ApiServer.shared();
        imei = TestUtil.newUser();
        TestUtil.registerVpnStateService();
        activity = Robolectric.setupActivity(SubscriptionsActivity.class);
    }

    @Test
    public void subscriptionIsRestoredWithToast() {
        ApiServer.shared().setVip(imei, "plan3");
        activity.findViewById(R.id.already_vip).performClick();
        // The restore runs asynchronously; state 0 marks a restored subscription.
        TestUtil.idleUntil(() -> VpnState.selectedIndex == 0);
        assertEquals("plan3", VpnState.selectedName);
        assertEquals(activity.getString(R.string.dialog_restore_success_des), ShadowToast.getTextOfLatestToast());
        // Once the plan is restored, the restore button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.already_vip).getVisibility());
        // "plan3" belongs to the third plan button, which now reads subscribed.
        assertEquals(activity.getString(R.string.subscribed), ((TextView) activity.findViewById(R.id.btn_sub_3)).getText());
    }

    @Test
    public void productGivesRestoreFailedDialog() {
        ApiServer.shared().setVip(imei, "buy1");
        activity.findViewById(R.id.already_vip).performClick();
        // A product still sets state 2 and its name, yet the restore is reported as failed.
        TestUtil.idleUntil(() -> VpnState.selectedIndex == 2);
        assertEquals("buy1", VpnState.selectedName);
        assertEquals(activity.getString(R.string.dialog_restore_failed_des),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void notVipChangesNothing() {
        activity.findViewById(R.id.already_vip).performClick();
        // Nothing in VpnState changes here, so the progress dialog's closing is the only sign that
        // the request ended. It is captured right after the click.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestUtil.idleUntil(() -> !progress.isShowing());
        assertEquals(-1, VpnState.selectedIndex);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.already_vip).getVisibility());
    }
}
