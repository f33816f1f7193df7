/*
 * Checks that the alarm-driven CheckVpnStateService leaves a connected VPN up while the server's
 * last internet time for the user lies ahead, and disconnects it once that time has passed.
 * runCheck schedules the alarm as the main screen does, fires it, runs the service it started and
 * waits until the Volley queue has finished one more request than before.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvitor.vpn.connection.VpnStateService;
import com.evvitor.vpn.connection.VpnStateService.State;
import com.evvitor.vpn.connection.data.VpnInfo;
import com.evvitor.vpn.model.ApiClient.VolleyManager;

import java.util.concurrent.atomic.AtomicInteger;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CheckVpnStateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AtomicInteger answered = new AtomicInteger();

    /** Sets the alarm as the main screen does, fires it, runs the service it starts and waits for the answer. */
    private void runCheck() {
        long now = System.currentTimeMillis();
        VPNApplication.scheduleVpnStateCheck(60000);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm must wake the device and fall about 60000 ms after now; the 5000 ms margin
        // allows for time spent before scheduling.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60000) < 5000);
        // Taken before firing, so the wait below needs a request that finishes after this point.
        int before = answered.get();
        alarms.fireAlarm(alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CheckVpnStateService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(CheckVpnStateService.class, started).create().startCommand(0, 1);
        TestUtil.idleUntil(() -> answered.get() > before);
    }

    @Test
    public void alarmCheckDisconnectsOnlyWhenTimeIsUp() {
        ApiServer server = ApiServer.shared();
        String imei = TestUtil.newUser();
        // Each finished request, answered or failed, raises the count runCheck waits on.
        VolleyManager.getRequestQueue().addRequestFinishedListener(request -> answered.incrementAndGet());
        VpnStateService vpn = TestUtil.registerVpnStateService();
        vpn.connect(new VpnInfo());
        assertEquals(State.CONNECTED, vpn.getState());
        // connect() started the service itself; clearing that start lets runCheck's
        // getNextStartedService return the check service.
        shadowOf(app).clearStartedServices();

        // Last internet time one hour ahead: the check must leave the VPN connected.
        server.setLastInternetTime(imei, System.currentTimeMillis() + 3600000);
        runCheck();
        // Runs the work posted to the main thread, so a disconnect would have happened before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.CONNECTED, vpn.getState());

        // One second in the past: the check must now disconnect.
        server.setLastInternetTime(imei, System.currentTimeMillis() - 1000);
        runCheck();
        TestUtil.idleUntil(() -> vpn.getState() == State.DISABLED);
    }
}
