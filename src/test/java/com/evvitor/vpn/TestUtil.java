package com.evvitor.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evvitor.vpn.connection.VpnStateService;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Host-side helpers shared by the tests: the main looper, the device's user and in-process services. */
public final class TestUtil {
    private TestUtil() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s (network answers arrive on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A fresh device id with phone-state permission, so the API stand-in sees a new user. */
    public static String newUser() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String id = "device-" + UUID.randomUUID();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(id);
        return id;
    }

    /** Makes VpnStateService bindable in-process, as the platform would, and returns it. */
    public static VpnStateService registerVpnStateService() {
        Application app = RuntimeEnvironment.getApplication();
        VpnStateService service = Robolectric.buildService(VpnStateService.class).create().get();
        Intent intent = new Intent(app, VpnStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }
}
