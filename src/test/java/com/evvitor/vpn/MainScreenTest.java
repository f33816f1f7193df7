/*
 * Tests MainActivity and its drawer end to end against the local ApiServer. Before each test,
 * setUp registers a VpnStateService, creates a new user and resets VpnState, whose static fields
 * would otherwise carry over between tests. Each test sets the user's server-side data, such as
 * remaining time or VIP plan, before start() builds the activity and waits for the server list and
 * the session time. The helpers press views, read text and visibility, and answer activities
 * started for a result. The main looper is idled after each action so posted work runs before the
 * asserts.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvitor.vpn.connection.VpnStateService;
import com.evvitor.vpn.connection.VpnStateService.State;
import com.evvitor.vpn.model.VpnState;
import com.evvitor.vpn.model.event.VipChangedEvent;
import com.ralnetor.support.eventbus.GlobalBus;
import com.ralnetor.test.R;

import apiserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** The main screen and its drawer, as MainActivity joins them, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * One hour in milliseconds (3,600,000), used to build remaining-time offsets.
     */
    private static final long HOUR = 3600000L;

    private VpnStateService vpn;
    private ApiServer server;
    private String imei;

    @Before
    public void setUp() {
        vpn = TestUtil.registerVpnStateService();
        server = ApiServer.shared();
        imei = TestUtil.newUser();
        // Clears the static list, selection and VIP fields left by earlier tests.
        VpnState.reset();
    }

    /** MainActivity once the user's data and the server list have come. */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: the server list and the session time arrive separately, and
        // asserting after only one could read the other unset.
        TestUtil.idleUntil(() -> !VpnState.vpnList.isEmpty() && !text(activity, R.id.session_time).isEmpty());
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main thread, so asserts see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The next activity started for a result, answered with this result. */
    private static Intent answerNext(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    @Test
    public void menuOpensDrawerBackClosesItAndTwoQuickBacksExit() {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        click(activity, R.id.ic_menu);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it and shows no exit toast.
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNull(ShadowToast.getLatestToast());

        // The first back with the drawer closed only warns with the exit toast; the next back
        // right after it finishes the activity.
        activity.onBackPressed();
        assertEquals(string(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsRemainingTimeFreeStateAndFillsServerList() {
        // The remaining time is now plus 2 h 30 min 30 s (9,030,000 ms). The extra 30 s leaves
        // room for the few seconds that pass before the screen reads the time, so it still shows
        // "2h 30m".
        server.setLastInternetTime(imei, System.currentTimeMillis() + 2 * HOUR + 30 * 60000 + 30000);
        MainActivity activity = start();
        assertEquals("2h 30m", text(activity, R.id.session_time));
        assertEquals(7, VpnState.vpnList.size());
        // The first of the seven entries has id Integer.MAX_VALUE and is shown as the recommended
        // server while nothing is picked.
        assertEquals(Integer.MAX_VALUE, VpnState.vpnList.get(0).getId());
        assertEquals(string(R.string.recommended_server), text(activity, R.id.connect_info));
        // selectedIndex -1 is the not-VIP state, which shows the VIP and big-deal items and hides
        // the upgrade item.
        assertEquals(-1, VpnState.selectedIndex);
        assertTrue(shown(activity, R.id.popup_item_vip));
        assertTrue(shown(activity, R.id.popup_item_big_deal));
        assertFalse(shown(activity, R.id.popup_item_vip_upgrade));
        assertEquals(string(R.string.main_state_disabled), text(activity, R.id.connect_status));
    }

    @Test
    public void vipStateFromBasicDataAndVipChangedEventRefreshesViews() {
        // A subscription plan from the user's basic data gives VIP state 0 with the plan's name.
        server.setVip(imei, "plan2");
        MainActivity activity = start();
        assertEquals(0, VpnState.selectedIndex);
        assertEquals("plan2", VpnState.selectedName);
        assertTrue(shown(activity, R.id.popup_item_vip_upgrade));
        assertFalse(shown(activity, R.id.popup_item_vip));
        assertFalse(shown(activity, R.id.popup_item_big_deal));

        // SubscriptionsActivity's change: back to not VIP
        VpnState.selectedIndex = -1;
        VpnState.selectedName = null;
        // The asserts follow the post with no idle, so the screen's subscriber updates its views
        // during the post itself.
        GlobalBus.BUS.post(VipChangedEvent.create());
        assertTrue(shown(activity, R.id.popup_item_vip));
        assertFalse(shown(activity, R.id.popup_item_vip_upgrade));
        assertEquals(string(R.string.main_premium_title_free), text(activity, R.id.upgrade_to_premium_title));

        // a product (buy1/buy2) is VIP state 2
        server.setVip(TestUtil.newUser(), "buy1");
        // A new user with product "buy1" and a fresh VpnState show that a product is read as state
        // 2 rather than 0.
        VpnState.reset();
        start();
        assertEquals(2, VpnState.selectedIndex);
        assertEquals("buy1", VpnState.selectedName);
    }

    @Test
    public void vipEntryPointsAndDrawerRowsOpenTheirScreens() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // All three VIP entry points open SubscriptionsActivity without the buy2 extra; only the
        // big-deal item sets it to true.
        for (int id : new int[] {R.id.ic_vip, R.id.popup_item_vip, R.id.menu_vip}) {
            click(activity, id);
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(SubscriptionsActivity.class.getName(), intent.getComponent().getClassName());
            assertFalse(intent.hasExtra("extra_sku_buy2"));
        }
        click(activity, R.id.popup_item_big_deal);
        assertTrue(shadow.getNextStartedActivity().getBooleanExtra("extra_sku_buy2", false));

        click(activity, R.id.menu_feedback);
        assertEquals(FeedbackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.menu_rate_us);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate us opens a VIEW intent whose id query parameter is the test package name.
        assertEquals("com.ralnetor.test", rate.getData().getQueryParameter("id"));
    }

    @Test
    public void recreatedScreenKeepsOneOfEachFragmentAndStillOpensSubscriptions() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity must not stack restored fragments on new ones: each container
        // keeps exactly one child, and its clicks still work.
        MainActivity activity = controller.recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content)).getChildCount());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.drawer)).getChildCount());
        click(activity, R.id.menu_vip);
        assertEquals(SubscriptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedServerConnectsAfterConsentAndStopDisconnects() {
        MainActivity activity = start();
        click(activity, R.id.connect_info);
        // lastIndex is set as the list screen would set it before answering RESULT_OK. The screen
        // then shows entry 3, "Germany", in connect_info.
        VpnState.lastIndex = 3;
        Intent list = answerNext(activity, Activity.RESULT_OK, null);
        assertEquals(VpnListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Germany", text(activity, R.id.connect_info));

        // consent refused: nothing happens
        click(activity, R.id.btn_start_vpn);
        // By default the VPN consent screen is started for a result; cancelling it leaves the
        // service disabled.
        answerNext(activity, Activity.RESULT_CANCELED, null);
        assertEquals(State.DISABLED, vpn.getState());

        click(activity, R.id.btn_start_vpn);
        // Taken just before consent is given, so the alarm time can be compared with now plus
        // FREE_MILLIS.
        long now = System.currentTimeMillis();
        answerNext(activity, Activity.RESULT_OK, null);
        assertEquals(State.CONNECTED, vpn.getState());
        assertEquals(string(R.string.main_state_connected), text(activity, R.id.connect_status));
        assertEquals(string(R.string.main_action_disconnect), text(activity, R.id.connect_actions));
        assertTrue(shown(activity, R.id.btn_stop_vpn));
        assertFalse(shown(activity, R.id.btn_start_vpn));
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The free-time alarm must be scheduled FREE_MILLIS after connecting, within 10 s of slack
        // for the time the steps take.
        assertTrue(Math.abs(alarm.triggerAtTime - now - ApiServer.FREE_MILLIS) < 10000);

        // Stop disconnects at once and restores the start button and the disabled status.
        click(activity, R.id.btn_stop_vpn);
        assertEquals(State.DISABLED, vpn.getState());
        assertTrue(shown(activity, R.id.btn_start_vpn));
        assertEquals(string(R.string.main_state_disabled), text(activity, R.id.connect_status));

        // consent given before: no screen, the recommended server is used
        VpnState.lastIndex = -1;
        ShadowVpnService.setPrepareResult(null);
        click(activity, R.id.btn_start_vpn);
        // With consent already given, no activity is started for a result, and the service still
        // connects.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(State.CONNECTED, vpn.getState());
    }

    @Test
    public void shareSuccessCreditsTimeErrorToastsCancelDoesNothing() {
        // Same 2 h 30 min 30 s remainder as above, so a 30-minute credit reads "3h 0m".
        server.setLastInternetTime(imei, System.currentTimeMillis() + 2 * HOUR + 30 * 60000 + 30000);
        MainActivity activity = start();
        click(activity, R.id.popup_item_gift);
        // An OK result from the gift share credits the time, which appears once the screen
        // refetches it, hence the wait.
        answerNext(activity, Activity.RESULT_OK, null);
        TestUtil.idleUntil(() -> text(activity, R.id.session_time).equals("3h 0m"));

        // The server's count is shared across tests, so later checks compare with this snapshot.
        int shares = server.requestCount("/api/v1/user/share");
        click(activity, R.id.menu_share);
        // A cancelled share carrying an "error" extra shows the share error toast.
        answerNext(activity, Activity.RESULT_CANCELED, new Intent().putExtra("error", "network"));
        assertEquals(string(R.string.share_facebook_error), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.menu_share);
        answerNext(activity, Activity.RESULT_CANCELED, null);
        // One toast in total is the error toast alone, so neither the credited share nor the plain
        // cancel showed one.
        assertEquals(1, ShadowToast.shownToastCount());
        // Neither cancelled share sent a request to the share endpoint.
        assertEquals(shares, server.requestCount("/api/v1/user/share"));
    }
}
