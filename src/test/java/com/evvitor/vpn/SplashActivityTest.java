/*
 * Tests SplashActivity's permission flow. The six permissions in ASKED are requested together when
 * the splash starts, unless all are already granted. answer() starts the splash and feeds back
 * results that deny only the named permissions. Denied phone state or storage brings up a dialog
 * that cannot be cancelled, while denied location or camera does not stop the launch. Once it goes
 * on, the splash starts VpnService and MainActivity after a delay, then finishes.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ralnetor.test.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher asks for its permissions, then starts the VPN service and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The permissions in the order the splash requests them; results are built in this same order.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA};

    private SplashActivity splash;

    private void answer(String... denied) {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // All six are requested in one request.
        assertEquals(ASKED.length, shadowOf(splash).getLastRequestedPermission().requestedPermissions.length);
        // Clears an activity the splash already started, so later checks see only what follows the
        // permission result.
        shadowOf(splash).getNextStartedActivity();
        int[] results = new int[ASKED.length];
        for (int i = 0; i < ASKED.length; i++) {
            // A permission is denied only if it is named in the arguments; an empty call grants
            // all six.
            results[i] = java.util.Arrays.asList(denied).contains(ASKED[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // The result is delivered directly, with the splash's own request code.
        splash.onRequestPermissionsResult(SplashActivity.PERMISSIONS_REQUEST_CODE, ASKED, results);
    }

    private void assertStartsMainAfterDelay() {
        // Nothing starts within 1,400 ms, and everything has started by 1,500 ms, so the launch
        // fires in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VpnService.class.getName(), service.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void allGrantedStartsServiceAndMainScreenAfterSplash() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ASKED);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With everything granted up front, no permission request is made.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertStartsMainAfterDelay();
    }

    @Test
    public void onlyLocationOrCameraDeniedGoesOn() {
        answer(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Losing location or camera shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertStartsMainAfterDelay();
    }

    @Test
    public void phoneStateDeniedAsksAgainOrQuits() {
        // With phone state and camera both denied, the phone-state dialog is shown; camera alone
        // would not block.
        answer(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(splash.getString(R.string.dialog_message_read_phone_state_permission_error),
                shadowOf(dialog).getMessage().toString());
        // Every permission except phone state is granted before retrying, so the repeated request
        // starts with phone state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(java.util.Arrays.copyOfRange(ASKED, 1, ASKED.length));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the activity queue again, so the check after the negative button sees nothing
        // new.
        shadowOf(splash).getNextStartedActivity();
        // The negative button finishes the splash without starting MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void storageDeniedShowsItsDialog() {
        // Denying only write storage is enough to show the storage dialog, which cannot be
        // cancelled.
        answer(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(splash.getString(R.string.dialog_message_storage_permission_error),
                shadowOf(dialog).getMessage().toString());
    }
}
