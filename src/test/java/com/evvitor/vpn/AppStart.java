/*
 * Runs the app's launch as a single Robolectric test: services and a device id are set up first,
 * then the splash's permission request is answered as granted and the main looper's clock is
 * advanced, so the splash opens the next screen. MainActivity is built from the very intent the
 * splash started, and its views are read only after the session time has text.
 */
package com.evvitor.vpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.ralnetor.test.R;

import apiserver.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -B test -Pstart), kept out of the plain test run. It does the host's part only: the API
 * stand-in on this machine, the store's billing stand-in and the in-process VPN service registered as a phone
 * would have them, the launcher activity started with VPNApplication, every permission granted as a user would,
 * the splash waited out; then it prints what the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Called before any activity is built, so the app's first requests reach the server.
        ApiServer.shared();
        // An intent with this action and package now binds to the InAppBillingService instance, so
        // the app's billing bind connects inside this process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService(app));
        TestUtil.registerVpnStateService();
        // A time-stamped id gives each run a new "imei", the key by which the server tells users
        // apart.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("start-" + System.currentTimeMillis());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Discards any activity the splash started during setup, so the later call returns only
        // the one started after permissions are answered.
        shadowOf(splash).getNextStartedActivity();
        shadowOf(app).grantPermissions(asked);
        // An int array starts as all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        splash.onRequestPermissionsResult(SplashActivity.PERMISSIONS_REQUEST_CODE, asked, new int[asked.length]);
        // Moves the paused main looper's clock on by 1.5 s, running the delayed work posted within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash: asked " + asked.length + " permissions, finished " + splash.isFinishing()
                + ", opened " + next.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView time = main.findViewById(R.id.session_time);
        // The session time having text is taken as the sign that the screen is filled; the views
        // printed below are read after it.
        TestUtil.idleUntil(() -> time.getText().length() > 0);
        System.out.println("main screen: state '" + text(main, R.id.connect_status)
                + "', server '" + text(main, R.id.connect_info) + "', remaining time '" + time.getText()
                + "', VIP offer shown " + (main.findViewById(R.id.popup_item_vip).getVisibility() == View.VISIBLE));

        View root = main.getWindow().getDecorView();
        // Ends running drawable transitions, so the capture shows their final states.
        root.jumpDrawablesToCurrentState();
        // The decor view's laid-out size; a width or height of 0 would make createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // Creates target/, relative to the working directory, if it is missing.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static CharSequence text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText();
    }
}
