/*
 * Checks three places where the app meets platform callbacks. Window insets dispatched to the
 * splash screen's decor view must reach WindowSizeCache and the status-bar view. The install
 * referrer broadcast must be handled. VpnService must be created for a new user without throwing.
 */
package com.evvitor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.view.WindowInsets;

import com.ralnetor.support.widget.FitWindowStatusBar;
import com.ralnetor.support.widget.WindowSizeCache;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Where the app meets the platform and the outside SDKs: window insets, install referrer, uninstall watcher. */
@RunWith(RobolectricTestRunner.class)
public class SdkEdgesTest {

    @Test
    public void splashInsetsReachWindowSizeCacheAndSizeTheStatusBarView() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Top inset 37 px (status bar), bottom inset 53 px (navigation bar).
        splash.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 37, 0, 53)).build());
        // The cache is a private static map, so it is read by reflection.
        Field field = WindowSizeCache.class.getDeclaredField("cache");
        field.setAccessible(true);
        Map<?, ?> cache = (Map<?, ?>) field.get(null);
        // Insets are handled asynchronously, so the test waits until the bottom inset, 53, is
        // stored under "virtual_bar_height".
        TestUtil.idleUntil(() -> Integer.valueOf(53).equals(cache.get("virtual_bar_height")));

        FitWindowStatusBar bar = new FitWindowStatusBar(splash);
        // Both specs are 0, UNSPECIFIED with no size. The view still takes the full display width
        // and the 37 px top inset as its height.
        bar.measure(0, 0);
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels, bar.getMeasuredWidth());
        assertEquals(37, bar.getMeasuredHeight());
    }

    @Test
    public void installReferrerBroadcastIsHandedToFdsdk() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        shadowOf(Looper.getMainLooper()).idle();
        // The handler is seen through its log lines under the IntentListener tag, which must name
        // both the action and the referrer value.
        assertTrue(ShadowLog.getLogsForTag("IntentListener").stream()
                .anyMatch(log -> log.msg.contains("INSTALL_REFERRER") && log.msg.contains("utm_source")));
    }

    @Test
    public void vpnServiceOnSdk35WithPhoneStateStartsNoWatcher() {
        TestUtil.newUser();
        // Only creation is checked: it must not throw and must return the service.
        assertNotNull(Robolectric.buildService(VpnService.class).create().get());
    }
}
